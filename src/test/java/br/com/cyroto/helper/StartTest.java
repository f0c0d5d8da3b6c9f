package br.com.cyroto.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutStoredUserShowsLoginForm() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(login.findViewById(R.id.editEmail) instanceof EditText);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withStoredUserOpensMain() {
        UserData user = new UserData();
        user.setClienteId(1);
        new LocalDbImplement<UserData>(org.robolectric.RuntimeEnvironment.getApplication()).save(user);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
