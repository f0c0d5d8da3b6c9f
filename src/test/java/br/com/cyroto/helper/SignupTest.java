/*
 * Walks both sign-up paths: the form on CadastroActivity through TermosActivity back to login, and
 * the Facebook path through FacebookActivity and TermosActivity to MainActivity.
 * FacebookSignIn.setProfile decides what the Facebook button receives, and noProfile clears it
 * after each test. With no profile set, the sign-in is expected to leave the login screen as it
 * was.
 */
package br.com.cyroto.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.FacebookUser;
import br.com.cyroto.helper.model.UserData;

import com.facebook.FacebookSignIn;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SignupTest extends AppTest {

    @After
    public void noProfile() {
        FacebookSignIn.setProfile(null);
    }

    @Test
    public void formSignupReturnsToLoginWhereTheAccountLogsIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.txtCadastro).performClick();
        // The form is opened with the very intent the login screen started.
        CadastroActivity form = open(CadastroActivity.class, shadowOf(login).getNextStartedActivity());
        type(form, R.id.editNome, "Davi");
        type(form, R.id.editEmail, "davi@teste.com");
        type(form, R.id.editTel, "1123456789");
        type(form, R.id.editCel, "11923456789");
        type(form, R.id.editSenha, "senha1");
        // Eleven digits take the mobile format, with five digits before the hyphen.
        assertEquals("(11) 92345-6789", ((EditText) form.findViewById(R.id.editCel)).getText().toString());
        form.findViewById(R.id.btnCadastrar).performClick();

        Intent termos = shadowOf(form).getNextStartedActivity();
        HashMap<?, ?> map = (HashMap<?, ?>) termos.getSerializableExtra("map1");
        // The submitted fields travel to the terms screen as the HashMap extra map1, with the
        // phone already masked.
        assertEquals("(11) 2345-6789", map.get("fone"));
        TermosActivity terms = open(TermosActivity.class, termos);
        terms.findViewById(R.id.btnCadastrar).performClick();
        // Accepting the terms creates the account and returns to login rather than to main.
        assertEquals(LoginActivity.class.getName(), nextActivity(terms).getComponent().getClassName());

        // A fresh login screen with the new credentials must reach MainActivity.
        LoginActivity back = Robolectric.setupActivity(LoginActivity.class);
        type(back, R.id.editEmail, "davi@teste.com");
        type(back, R.id.editSenha, "senha1");
        back.findViewById(R.id.btnEntrar).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(back).getComponent().getClassName());
    }

    @Test
    public void emptyFormFieldStaysOnForm() {
        CadastroActivity form = Robolectric.setupActivity(CadastroActivity.class);
        type(form, R.id.editNome, "Eva");
        form.findViewById(R.id.btnCadastrar).performClick();
        // With only the name filled, submitting starts nothing.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void facebookSignupThenKnownFacebookUserLogsStraightIn() throws Exception {
        FacebookSignIn.setProfile(new FacebookSignIn.Profile("fb-77", "Fabi", "fabi@teste.com", "http://127.0.0.1:8089/ws/foto/helper1.png"));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnFacebook).performClick();
        Intent facebook = nextActivity(login);
        // The FacebookUser extra carries the profile's id, fb-77.
        assertEquals("fb-77", ((FacebookUser) facebook.getSerializableExtra("user")).getFacebookid());

        FacebookActivity phones = open(FacebookActivity.class, facebook);
        type(phones, R.id.telefone, "1133334444");
        type(phones, R.id.celular, "11999998888");
        phones.findViewById(R.id.btnCadastrar).performClick();
        TermosActivity terms = open(TermosActivity.class, shadowOf(phones).getNextStartedActivity());
        terms.findViewById(R.id.btnCadastrar).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(terms).getComponent().getClassName());
        UserData user = new LocalDbImplement<UserData>(terms).getDefault(UserData.class);
        assertTrue(user.isFacebook());
        // The stored user is flagged as Facebook and keeps the cellphone in masked form.
        assertEquals("(11) 99999-8888", user.getCellphone());

        new LocalDbImplement<UserData>(terms).clearObject(UserData.class);
        // With the local user cleared, the same profile skips sign-up and goes to MainActivity,
        // since the account now exists.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        again.findViewById(R.id.btnFacebook).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(again).getComponent().getClassName());
        assertTrue(new LocalDbImplement<UserData>(again).getDefault(UserData.class).isFacebook());
    }

    @Test
    public void cancelledFacebookSignInKeepsLoginScreen() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnFacebook).performClick();
        // No profile is set here, so after the click and an idle loop nothing is started and the
        // form stays shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btnEntrar).isShown());
    }
}
