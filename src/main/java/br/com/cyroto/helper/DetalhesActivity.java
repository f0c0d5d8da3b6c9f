/*
 * Collects a free-text description for a service request, sends it together with the address and
 * category carried in the LocationUser extra and the stored client id to create the service, and
 * then opens the payment screen. onCreate requires the "object" extra and closes the screen
 * without it. The button validates the text field, stores the text on locationUser and calls
 * getdata. When the server rejects the request, setdata fetches the client's history and, for each
 * entry's status id, updates a locally stored Validation record and opens the matching screen.
 * apiManager and locationUser are set in onCreate and read by both request methods, so those
 * methods can only run after onCreate has set them.
 */
package br.com.cyroto.helper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.Historico;
import br.com.cyroto.helper.model.LocationUser;
import br.com.cyroto.helper.model.Servico;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.Validation;
import br.com.cyroto.helper.model.request.HistoricoRequest;
import br.com.cyroto.helper.model.request.ServiceRequest;
import br.com.cyroto.helper.model.util.Shake;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetalhesActivity extends AppCompatActivity {
    private RelativeLayout layoutmain;
    private Button btnNext;
    private EditText editDetalhes;
    private TextView textView;
    private LinearLayout linearLayout2;
    private RelativeLayout relativeLayout4;
    private TextView txtService;
    private TextView textView6;
    private Toolbar toolbar;

    ApiManager apiManager;
    LocationUser locationUser;
    Servico service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes);
        layoutmain = (RelativeLayout) findViewById(R.id.layoutmain);
        btnNext = (Button) findViewById(R.id.btnNext);
        editDetalhes = (EditText) findViewById(R.id.editDetalhes);
        textView = (TextView) findViewById(R.id.textView);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        txtService = (TextView) findViewById(R.id.txtService);
        textView6 = (TextView) findViewById(R.id.textView6);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without the "object" extra there is no address or category to send, so the screen
        // closes. The return keeps the rest of onCreate from dereferencing a null locationUser.
        Intent it = getIntent();
        if (it.hasExtra("object")) {
            locationUser = (LocationUser) it.getSerializableExtra("object");
        } else {
            finish();
            return;
        }

        txtService.setText(locationUser.getNome_Area());
        // The null check lets onCreate continue when the layout has no view with this id; in that
        // case no action bar is set and the back arrow never appears.
        if (toolbar != null) {
            toolbar.setTitle("Minha localização");
            toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));

            toolbar.setNavigationIcon(R.drawable.ic_back);

            setSupportActionBar(toolbar);
        }
        apiManager = new ApiManager(this);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when verifyField returns true for the description
                // field. The text is copied into locationUser first because getdata reads it back
                // from there as descricao_servico.
                Shake shake = new Shake(getBaseContext());
                if (shake.verifyField(editDetalhes)) {
                    locationUser.setDetalhes(editDetalhes.getText().toString());
                    getdata();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation icon reports android.R.id.home, which is mapped to a back
        // press; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the form parameters from locationUser plus the client id of the stored UserData and
     * posts them through startService. On success the returned Servico is saved locally and
     * PagamentoActivity opens. On a response that is not a success, setdata looks for an already
     * open service. onRetry shows a toast and calls getdata again, which rebuilds the map from the
     * current locationUser.
     */
    public void getdata() {
        // The result is dereferenced below without a null check, so a UserData record must already
        // be stored before the button is pressed.
        UserData userData = new LocalDbImplement<UserData>(this).getDefault(UserData.class);
        Map<String, String> param = new HashMap<>();
        param.put("endereco", locationUser.getEndereco());
        param.put("numero", locationUser.getNumero());
        param.put("complemento", locationUser.getComplemento());
        param.put("bairro", locationUser.getBairro());
        param.put("cidade", locationUser.getCidade());
        param.put("latitude", locationUser.getLatitude());
        param.put("longitude", locationUser.getLongitude());
        param.put("cliente_id", String.valueOf(userData.getClienteId()));
        param.put("categoria_servico", locationUser.getCategoria_servico());
        param.put("descricao_servico", locationUser.getDetalhes());

        apiManager.startService(new CustomCallback<ServiceRequest>(this, layoutmain, new CustomCallback.OnResponse<ServiceRequest>() {
            @Override
            public void onResponse(ServiceRequest response) {
                if (response.isSuccess()) {
                    Servico create = response.getServiceData();
                    // The created Servico is stored before PagamentoActivity starts. This screen
                    // is not finished here, so pressing back from payment returns to it.
                    new LocalDbImplement<Servico>(DetalhesActivity.this).save(create);
                    startActivity(new Intent(getBaseContext(), PagamentoActivity.class));
                } else {
                    // The history lookup is started before the server's message is shown, so
                    // setdata may redirect to the screen for an already open service while the
                    // toast is still visible.
                    setdata();
                    Toast.makeText(DetalhesActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(DetalhesActivity.this, "Erro ao ativar serviço!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                Toast.makeText(DetalhesActivity.this, "Erro ao ativar serviço!", Toast.LENGTH_SHORT).show();
                getdata();
            }
        }), param);
    }

    /**
     * Fetches the client's history and walks the entries in reversed order. Each entry whose
     * status id is "9", "0", "1", "2" or "3" writes a Validation and starts an activity. The loop
     * keeps going after a match, so every matching entry starts its own activity. onRetry shows a
     * toast and calls setdata again, which reads UserData afresh.
     */
    public void setdata() {
        UserData userData = new LocalDbImplement<UserData>(this).getDefault(UserData.class);

        apiManager.getHistorico(new CustomCallback<HistoricoRequest>(this, layoutmain, new CustomCallback.OnResponse<HistoricoRequest>() {
            @Override
            public void onResponse(HistoricoRequest response) {
                if (response.isSuccess()) {
                    // The response's own list, so the reverse below reorders that list in place.
                    List<Historico> cards = response.getServices();
                    // An entry list A, B, C is visited as C, B, A.
                    Collections.reverse(cards);
                    for (Historico historico : cards) {

                        // This check is a separate if, not part of the chain below. getStatusId
                        // must not return null, or the comparison throws. For digit strings
                        // equalsIgnoreCase gives the same result as equals.
                        if (historico.getStatusId().equalsIgnoreCase("9")) {
                            Validation validation = new Validation();
                            new LocalDbImplement<Validation>(DetalhesActivity.this).save(validation);
                            Toast.makeText(DetalhesActivity.this, "Ops! Notamos que você já tem um serviço em aberto. Mas ainda não foi pago!", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getBaseContext(), PagamentoActivity.class));
                        }

                        if (historico.getStatusId().equalsIgnoreCase("0")) {
                            Validation validation = new Validation();
                            new LocalDbImplement<Validation>(DetalhesActivity.this).save(validation);
                            Toast.makeText(DetalhesActivity.this, "Ops! Notamos que você já tem um serviço em aberto.", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getBaseContext(), LocalizandoActivity.class));
                        } else if (historico.getStatusId().equalsIgnoreCase("1")) {
                            // The stored Validation is read, cleared and then saved back with its
                            // flags set, so any flags it already had are kept. When none is
                            // stored, a fresh one is used instead.
                            Validation validation = new LocalDbImplement<Validation>(DetalhesActivity.this).getDefault(Validation.class);
                            new LocalDbImplement<Validation>(DetalhesActivity.this).clearObject(Validation.class);
                            if (validation != null) {
                                validation.setWaitin(true);
                                validation.setServiceActived(true);
                            } else {
                                validation = new Validation();
                                validation.setWaitin(true);
                                validation.setServiceActived(true);
                            }
                            new LocalDbImplement<Validation>(DetalhesActivity.this).save(validation);
                            Toast.makeText(DetalhesActivity.this, "Ops! Notamos que você já tem um serviço em aberto.", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setClass(getBaseContext(), ProfissionalActivity.class);
                            startActivity(intent);
                            // Only the status "1" branch finishes this screen, so back navigation
                            // can return here from the other branches.
                            finish();
                        } else if (historico.getStatusId().equalsIgnoreCase("2")) {
                            Validation validation = new LocalDbImplement<Validation>(DetalhesActivity.this).getDefault(Validation.class);
                            new LocalDbImplement<Validation>(DetalhesActivity.this).clearObject(Validation.class);
                            if (validation != null) {
                                // Status "2" sets HelperChegou and status "3" sets ConfirmChegou.
                                // Both also mark the service as active, the same way status "1"
                                // does with Waitin.
                                validation.setHelperChegou(true);
                                validation.setServiceActived(true);
                            } else {
                                validation = new Validation();
                                validation.setHelperChegou(true);
                                validation.setServiceActived(true);
                            }
                            new LocalDbImplement<Validation>(DetalhesActivity.this).save(validation);
                            Toast.makeText(DetalhesActivity.this, "Ops! Notamos que você já tem um serviço em aberto.", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getBaseContext(), ProfissionalActivity.class));
                        } else if (historico.getStatusId().equalsIgnoreCase("3")) {
                            Validation validation = new LocalDbImplement<Validation>(DetalhesActivity.this).getDefault(Validation.class);
                            new LocalDbImplement<Validation>(DetalhesActivity.this).clearObject(Validation.class);
                            if (validation != null) {
                                validation.setConfirmChegou(true);
                                validation.setServiceActived(true);
                            } else {
                                validation = new Validation();
                                validation.setConfirmChegou(true);
                                validation.setServiceActived(true);
                            }
                            new LocalDbImplement<Validation>(DetalhesActivity.this).save(validation);
                            Toast.makeText(DetalhesActivity.this, "Ops! Notamos que você já tem um serviço em aberto.", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getBaseContext(), ProfissionalActivity.class));
                        }
                    }

                } else {
                    Toast.makeText(DetalhesActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(DetalhesActivity.this, "Tente novamente!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                Toast.makeText(DetalhesActivity.this, "Erro de conexão!", Toast.LENGTH_SHORT).show();
                setdata();
            }
        }), userData.getClienteId());
    }
}
