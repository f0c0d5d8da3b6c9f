/*
 * Starts the app: when a UserData is already stored it jumps to MainActivity, otherwise it shows
 * the login form. E-mail and password login, the Facebook sign-in and the forgotten-password link
 * all go through ApiManager with a CustomCallback, whose OnResponse decides the next screen. A
 * successful login stores the user and the server's service list, starts RegistrationIntentService
 * and replaces this screen with MainActivity; the signup link simply opens CadastroActivity.
 */
package br.com.cyroto.helper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.FacebookUser;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.model.request.LoginRequest;
import br.com.cyroto.helper.model.util.Shake;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;
import br.com.cyroto.helper.sqlite.HelperDao;

import com.facebook.FacebookSignIn;

/**
 * The launcher. A stored user goes straight to MainActivity; otherwise the user logs in with
 * e-mail and password or with Facebook, asks for a new password, or opens the signup form.
 */
public class LoginActivity extends AppCompatActivity {

    private LinearLayout layoutmain;
    private EditText editEmail, editSenha;
    ApiManager apiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check runs before setContentView, and the early return keeps the views and listeners
        // below from being set up on a screen that finish() is already closing.
        if (new LocalDbImplement<UserData>(this).getDefault(UserData.class) != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        layoutmain = (LinearLayout) findViewById(R.id.layoutmain);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editSenha = (EditText) findViewById(R.id.editSenha);
        Button btnEntrar = (Button) findViewById(R.id.btnEntrar);
        Button btnFacebook = (Button) findViewById(R.id.btnFacebook);
        TextView txtEsqueci = (TextView) findViewById(R.id.txtEsqueci);
        TextView txtCadastro = (TextView) findViewById(R.id.txtCadastro);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Helper");
        toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));
        setSupportActionBar(toolbar);

        apiManager = new ApiManager(this);

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shake shake = new Shake(getBaseContext());
                if (shake.verifyField(editEmail) && shake.verifyField(editSenha)) {
                    // A plain login sends an empty facebookId and no FacebookUser, so a rejected
                    // login only shows the server's message.
                    login(editEmail.getText().toString(), editSenha.getText().toString(), "", null);
                }
            }
        });

        txtEsqueci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the e-mail field is checked here; the password field may be empty when
                // asking for a new one.
                if (new Shake(getBaseContext()).verifyField(editEmail)) {
                    resetSenha(editEmail.getText().toString());
                }
            }
        });

        txtCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), CadastroActivity.class));
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookSignIn.signIn(new FacebookSignIn.Callback() {
                    @Override
                    public void onSuccess(FacebookSignIn.Profile profile) {
                        FacebookUser user = new FacebookUser(profile.id, profile.name, profile.email, profile.pictureUrl);
                        // The Facebook path sends the profile's e-mail with an empty password and
                        // the Facebook id; the FacebookUser is kept for the case where the server
                        // refuses it.
                        login(user.getEmail(), "", user.getFacebookid(), user);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("facebook", "cancel");
                    }
                });
            }
        });
    }

    /**
     * A Facebook login passes its FacebookUser: an account the server doesn't know goes on to
     * FacebookActivity to finish the signup.
     */
    public void login(final String email, final String password, final String facebookId, final FacebookUser facebookUser) {
        // Building the CustomCallback shows its progress dialog at once, before ApiManager issues
        // the request.
        apiManager.login(new CustomCallback<LoginRequest>(this, layoutmain, new CustomCallback.OnResponse<LoginRequest>() {
            @Override
            public void onResponse(LoginRequest response) {
                // Success alone isn't enough: a reply without user data takes the same path as a
                // failure.
                if (response.isSuccess() && response.getUserData() != null) {
                    UserData userData = response.getUserData();
                    // The flag records whether this session came from Facebook, judged by whether
                    // a FacebookUser was passed in, not by the server's reply.
                    userData.setFacebook(facebookUser != null);
                    new LocalDbImplement<UserData>(LoginActivity.this).save(userData);
                    // MainActivity builds its list from HelperDao.getServices, so this save comes
                    // before opening it.
                    new HelperDao(LoginActivity.this).saveService(response.getServiceList());
                    RegistrationIntentService.start(LoginActivity.this);
                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                    finish();
                } else if (facebookUser != null) {
                    Intent it = new Intent(getBaseContext(), FacebookActivity.class);
                    it.putExtra("user", facebookUser);
                    startActivity(it);
                } else {
                    Toast.makeText(LoginActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(LoginActivity.this, "Erro ao entrar!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                // Retrying calls login again with the same arguments, which builds a fresh
                // CustomCallback and so a new progress dialog and request.
                login(email, password, facebookId, facebookUser);
            }
        }), email, password, facebookId);
    }

    public void resetSenha(final String email) {
        apiManager.resetSenha(new CustomCallback<BaseRequest>(this, layoutmain, new CustomCallback.OnResponse<BaseRequest>() {
            @Override
            public void onResponse(BaseRequest response) {
                // The server's message is shown whether or not it reports success.
                Toast.makeText(LoginActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(LoginActivity.this, "Erro ao enviar!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                // Same retry pattern as login: the whole request is rebuilt with the same e-mail.
                resetSenha(email);
            }
        }), email);
    }
}
