/*
 * Completes a Facebook sign-up by asking for a phone and a cell number, both reformatted by
 * SuperBrazilianTelephoneMask as they are typed. The button checks both fields, copies them into
 * the FacebookUser received in the "user" extra and passes that user to TermosActivity. setdata
 * posts the user's data to the cadastro endpoint. On success it registers the device for push
 * through startpush, saves the returned UserData, stores the service list through HelperDao and
 * opens MainActivity. dao is created at the end of onCreate and is used in setdata's callback.
 */
package br.com.cyroto.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.extras.SuperBrazilianTelephoneMask;
import br.com.cyroto.helper.model.FacebookUser;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.model.request.LoginRequest;
import br.com.cyroto.helper.model.util.Shake;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;
import br.com.cyroto.helper.sqlite.HelperDao;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

public class FacebookActivity extends Activity {
    private ImageView imageView18;
    private TextView textView21;
    private EditText telefone;
    private EditText celular;
    private Button btnCadastrar;

    ApiManager apiManager;
    FacebookUser user;
    String facebookid;
    SharedPreferences sp;
    HelperDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);
        Intent it = getIntent();
        // user stays null when the extra is missing, and the click handler dereferences it.
        if (it.hasExtra("user")){
            user = (FacebookUser) it.getSerializableExtra("user");
        }

        btnCadastrar = (Button) findViewById(R.id.btnCadastrar);
        celular = (EditText) findViewById(R.id.celular);
        telefone = (EditText) findViewById(R.id.telefone);
        celular.addTextChangedListener(new SuperBrazilianTelephoneMask(celular));
        telefone.addTextChangedListener(new SuperBrazilianTelephoneMask(telefone));

        apiManager = new ApiManager(this);
        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shake shake = new Shake(getBaseContext());
                if (shake.verifyField(telefone) && shake.verifyField(celular)) {
                    user.setTel(telefone.getText().toString());
                    user.setCel(celular.getText().toString());
                    // The phone numbers reach TermosActivity only inside the FacebookUser, passed
                    // under the key "map2".
                    Intent it = new Intent(getBaseContext(), TermosActivity.class);
                    it.putExtra("map2", user);
                    startActivity(it);
                }
            }
        });

        dao = new HelperDao(this);
    }

    /**
     * The phone fields are read from the views when this runs, so the masked text is what gets
     * sent. is_facebook is always "1". onRetry calls setdata again, which re-reads both fields.
     * onFailure only logs.
     */
    public void setdata() {
        Map<String, String> param = new HashMap<>();
        param.put("name", user.getName());
        param.put("fone", telefone.getText().toString());
        param.put("cellphone", celular.getText().toString());
        param.put("facebook_id", user.getFacebookid());
        param.put("email", user.getEmail());
        param.put("is_facebook", "1");
        param.put("facebook_url", user.getPath());
        apiManager.cadastro(new CustomCallback<LoginRequest>(this, new CustomCallback.OnResponse<LoginRequest>() {
            @Override
            public void onResponse(LoginRequest response) {
                if (response.isSuccess()) {
                    if (response.getUserData() != null) {
                        UserData user = response.getUserData();
                        user.setFacebook(true);
                        // startpush sends its own asynchronous request. It is called before the
                        // user is saved locally, so it relies only on the id passed in.
                        startpush(user.getUserId());
                        new LocalDbImplement<UserData>(FacebookActivity.this).save(user);
                        dao.saveService(response.getServiceList());
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                    } else {
                        dao.saveService(response.getServiceList());
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                    }
                } else {
                    Toast.makeText(FacebookActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("error", response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("Exception", String.valueOf(t.getMessage()));
            }

            @Override
            public void onRetry(Throwable t) {
                setdata();
            }
        }), param);
    }

    /**
     * Starts RegistrationIntentService, then reads the current Firebase token and the "deviceid"
     * preference, which falls back to "" when it is absent. It posts both with the user id and the
     * fixed device type "Android". FirebaseInstanceId.getToken returns null while no token has
     * been generated, and in that case null goes into the map. onRetry repeats the call with the
     * same idUser.
     */
    public void startpush(final Integer idUser) {
        Intent servicegcm = new Intent(getBaseContext(), RegistrationIntentService.class);
        startService(servicegcm);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Map<String, String> param = new HashMap<>();
        param.put("device_id", sp.getString("deviceid", ""));
        param.put("token", refreshedToken);
        param.put("user_id",String.valueOf(idUser));
        param.put("device_type", "Android");

        apiManager.device(new CustomCallback<BaseRequest>(this, new CustomCallback.OnResponse<BaseRequest>() {
            @Override
            public void onResponse(BaseRequest response) {
                if (response.isSuccess()) {
                    Log.e("register", "success");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("Exception", String.valueOf(t.getMessage()));
                Toast.makeText(FacebookActivity.this, "Erro ao logar! Verifique suas informações", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                startpush(idUser);
            }
        }), param);
    }
}
