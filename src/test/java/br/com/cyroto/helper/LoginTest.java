/*
 * Checks the login screen under Robolectric: the start-up choice between showing the form and
 * going straight to MainActivity, a form login that stores the user and categories and starts
 * device registration, a refused login, and the forgotten-password request. Accounts are created
 * on the server through call before a screen opens. noProfile runs after every test so a Facebook
 * profile set by a test cannot reach the next one.
 */
package br.com.cyroto.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.sqlite.HelperDao;

import com.facebook.FacebookSignIn;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @After
    public void noProfile() {
        FacebookSignIn.setProfile(null);
    }

    @Test
    public void startShowsLoginOrGoesStraightToMain() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(login.findViewById(R.id.btnEntrar).isShown());
        // With no stored user, the form is shown and nothing else is started.
        assertNull(shadowOf(login).getNextStartedActivity());

        signedIn();
        // A second instance, created after signedIn, must start MainActivity and finish itself.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginStoresUserAndServicesAndRegistersDevice() throws Exception {
        // The account is created on the server first, so the login below can succeed.
        call("ws/cliente/cadastro", Map.of("name", "Bia", "email", "bia@teste.com", "fone", "1", "cellphone", "2", "password", "abc123"));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.editEmail, "bia@teste.com");
        type(login, R.id.editSenha, "abc123");
        login.findViewById(R.id.btnEntrar).performClick();

        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        UserData user = new LocalDbImplement<UserData>(login).getDefault(UserData.class);
        assertEquals("Bia", user.getName());
        assertFalse(user.isFacebook());
        // Login also fills HelperDao, and four categories are expected.
        assertEquals(4, new HelperDao(login).getServices().size());
        // Registration is started on the application context, so it is read from the application's
        // shadow, not the activity's.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void refusedLoginShowsServerMessageAndEmptyFieldSendsNothing() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.editEmail, "ninguem@teste.com");
        login.findViewById(R.id.btnEntrar).performClick();
        // With the password empty, pressing enter must send nothing: after 300 ms and idling the
        // main looper no toast appears.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        type(login, R.id.editSenha, "errada");
        login.findViewById(R.id.btnEntrar).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The refusal shows the server's message as a toast, and no screen is started.
        assertEquals("E-mail ou senha inválidos.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resetPasswordShowsServerAnswer() throws Exception {
        call("ws/cliente/cadastro", Map.of("name", "Caio", "email", "caio@teste.com", "fone", "1", "cellphone", "2", "password", "x"));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.editEmail, "caio@teste.com");
        // The forgot-password link sends the address typed in editEmail.
        login.findViewById(R.id.txtEsqueci).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Enviamos uma nova senha para o seu e-mail.", ShadowToast.getTextOfLatestToast());
    }
}
