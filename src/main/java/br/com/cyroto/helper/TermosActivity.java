/*
 * Shows the terms of use and, when the user taps the button, submits a registration prepared by
 * the previous screen. The intent carries either a plain parameter map ("map1"), sent through
 * cadastroone, or a FacebookUser ("map2"), whose fields setfacebook maps to parameters for
 * cadastro. A plain registration ends on the login screen. A Facebook one that returns user data
 * saves the user and its services, registers the device for push through startpush, and opens
 * MainActivity. Each request's onRetry sends the same request again with the same arguments.
 */
package br.com.cyroto.helper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.FacebookUser;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.model.request.LoginRequest;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;
import br.com.cyroto.helper.sqlite.HelperDao;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

public class TermosActivity extends AppCompatActivity {

    /**
     * Passed to the CustomCallback in setcadastro only.
     */
    private LinearLayout layoutmain;
    private Button btnCadastrar;
    ApiManager apiManager;
    /**
     * Created at the end of onCreate and used only inside the Facebook response, which arrives
     * after a button tap.
     */
    HelperDao dao;
    private TextView textView9;
    private ScrollView scrollView7;
    private Toolbar toolbar;
    /**
     * Set inside startpush each time it runs.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termos);

        layoutmain  = (LinearLayout) findViewById(R.id.layoutmain);
        btnCadastrar  = (Button) findViewById(R.id.btnCadastrar);
        textView9 = (TextView) findViewById(R.id.textView9);

        scrollView7 = (ScrollView) findViewById(R.id.scrollView7);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Termos e Condições de Uso");
            toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));
            // The back icon arrives as android.R.id.home, which onOptionsItemSelected routes to
            // onBackPressed.
            toolbar.setNavigationIcon(R.drawable.ic_back);
            setSupportActionBar(toolbar);
        }

        Intent it = getIntent();

        apiManager = new ApiManager(this);

        // The extra present decides which registration the button sends. With neither extra, the
        // button gets no listener and does nothing.
        if (it.hasExtra("map1")) {

            // The cast is unchecked; the sender must put a HashMap of strings under "map1".
            final HashMap<String, String> hashMap = (HashMap<String, String>) it.getSerializableExtra("map1");

            btnCadastrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setcadastro(hashMap);
                }
            });

        } else if (it.hasExtra("map2")) {

            final FacebookUser facebookUser = (FacebookUser) it.getSerializableExtra("map2");
            btnCadastrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setfacebook(facebookUser);
                }
            });

        }
        dao = new HelperDao(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    public void setcadastro(final HashMap<String, String> param) {

        // The map from the previous screen is sent unchanged.
        apiManager.cadastroone(new CustomCallback<LoginRequest>(TermosActivity.this,layoutmain,new CustomCallback.OnResponse<LoginRequest>() {

            @Override
            public void onResponse(LoginRequest response) {

                if (response.isSuccess()) {
                    Toast.makeText(TermosActivity.this, "Cadastro realizado com sucesso!", Toast.LENGTH_SHORT).show();
                    // finishAffinity closes this activity and those below it in the task, so going
                    // back from login does not return to the sign-up screens.
                    TermosActivity.this.finishAffinity();
                    TermosActivity.this.startActivity(new Intent(getBaseContext(), LoginActivity.class));
                } else {
                    Toast.makeText(TermosActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("error", response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("Exception", String.valueOf(t.getMessage()));
            }

            @Override
            public void onRetry(Throwable t) {
                // Each retry builds a new callback and request with the same map. This code places
                // no limit on repeats.
                setcadastro(param);
            }
        }), param);


    }


    public void setfacebook(final FacebookUser user) {

        final Map<String, String> param = new HashMap<>();

        param.put("name", user.getName());
        param.put("fone", user.getTel());
        param.put("cellphone", user.getCel());
        param.put("facebook_id", user.getFacebookid());
        param.put("email", user.getEmail());
        // Marks the request as a Facebook registration, alongside the facebook_id and facebook_url
        // fields.
        param.put("is_facebook", "1");
        param.put("facebook_url", user.getPath());

        // Unlike setcadastro, no layout is handed to this CustomCallback.
        apiManager.cadastro(new CustomCallback<>(TermosActivity.this, new CustomCallback.OnResponse<LoginRequest>() {
            @Override
            public void onResponse(LoginRequest response) {
                if (response.isSuccess()) {

                    if (response.getUserData() != null) {

                        final UserData userData = response.getUserData();
                        // Set before saving, so the stored user records that it signed in through
                        // Facebook.
                        userData.setFacebook(true);

                        // startpush receives the id directly rather than reading the user back
                        // from storage.
                        startpush(userData.getUserId());

                        new LocalDbImplement<UserData>(TermosActivity.this).save(userData);
                        dao.saveService(response.getServiceList());
                        TermosActivity.this.finishAffinity();
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                    } else {
                        // Without user data, only the service list is saved. If saving throws, the
                        // user is sent to login with an error toast. This branch does not call
                        // finishAffinity, so the terms screen stays underneath.
                        try {
                            dao.saveService(response.getServiceList());
                            startActivity(new Intent(getBaseContext(), MainActivity.class));
                        } catch (Exception e) {
                            startActivity(new Intent(getBaseContext(), LoginActivity.class));
                            Toast.makeText(TermosActivity.this, "Ocorreu um erro ao logar com o Facebook.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(TermosActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    // A rejected registration clears the task and restarts at login.
                    TermosActivity.this.finishAffinity();
                    startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    Log.e("error", response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("Exception", String.valueOf(t.getMessage()));
            }

            @Override
            public void onRetry(Throwable t) {
                setfacebook(user);
            }
        }), param);
    }



    /**
     * Registers the device twice: it starts RegistrationIntentService and also posts its own
     * device request. The direct request uses the id passed in and the device id saved in the
     * "deviceid" preference.
     */
    public void startpush(final Integer idUser) {
        Intent servicegcm = new Intent(this.getBaseContext(), RegistrationIntentService.class);
        this.startService(servicegcm);

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        final Map<String, String> param = new HashMap<>();
        param.put("device_id", sp.getString("deviceid", ""));
        // The token may be null here, whereas RegistrationIntentService returns early when it has
        // none.
        param.put("token", refreshedToken);
        param.put("user_id", String.valueOf(idUser));
        param.put("device_type", "Android");

        apiManager.device(new CustomCallback<>(TermosActivity.this, new CustomCallback.OnResponse<BaseRequest>() {
            @Override
            public void onResponse(BaseRequest response) {
                if (response.isSuccess()) {
                    Log.e("register", "success");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("Exception", String.valueOf(t.getMessage()));
            }

            @Override
            public void onRetry(Throwable t) {
                // A retry repeats the whole method, which starts the service again as well as
                // resending.
                startpush(idUser);
            }
        }), param);
    }


    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, which then finds the activity already
        // finishing.
        finish();//fecha a activity atual
        super.onBackPressed();
    }

}
