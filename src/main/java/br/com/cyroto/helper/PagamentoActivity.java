/*
 * Collects credit card details for the locally stored service and exchanges them for a card token
 * through pagamentoIugu. It then charges the service with that token through efetuarPagamento.
 * onCreate reads the service, fills the labels and an installment spinner, and wires the Next
 * button. That button checks connectivity and the field values, then calls getdata or, when a
 * token is already held in the token field, paydata directly. getdata stores the returned token
 * and passes it to paydata, which either moves on to LocalizandoActivity or clears local state and
 * returns to MainActivity.
 */
package br.com.cyroto.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.Servico;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.Validation;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.model.request.IuguRequest;
import br.com.cyroto.helper.model.util.Shake;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;
import br.com.cyroto.helper.util.CreditCardEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagamentoActivity extends AppCompatActivity {

    private EditText editTextMes;
    private RelativeLayout layoutmain;
    private CreditCardEditText txtccNumber;
    private ScrollView scrollView4;
    private Spinner spinner;
    private TextView textView22;
    private EditText txtCvc;
    private EditText txtvalidade;
    private EditText txtNomecc;
    private TextView textView7;
    private LinearLayout linearLayout2;
    private RelativeLayout relativeLayout4;
    private TextView txtValor;
    private TextView textView8;
    private TextView txtService;
    private TextView textView6;

    Toolbar toolbar;
    Button btnNext;
    Servico service;
    /**
     * Two managers are kept because each makes a different call: the one built with the extra true
     * flag makes the tokenization call, the other makes the charge.
     */
    ApiManager iuguApiManager;
    ApiManager apiManager;

    /**
     * Empty means no card token has been obtained yet; getdata fills it and paydata's rejection
     * branch empties it again.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamento);

        editTextMes = (EditText) findViewById(R.id.editTextMes);
        layoutmain = (RelativeLayout) findViewById(R.id.layoutmain);
        txtccNumber = (CreditCardEditText) findViewById(R.id.txtccNumber);
        scrollView4 = (ScrollView) findViewById(R.id.scrollView4);
        spinner = (Spinner) findViewById(R.id.spinner);
        textView22 = (TextView) findViewById(R.id.textView22);
        txtCvc = (EditText) findViewById(R.id.txtCvc);
        txtvalidade = (EditText) findViewById(R.id.txtvalidade);
        txtNomecc = (EditText) findViewById(R.id.txtNomecc);
        textView7 = (TextView) findViewById(R.id.textView7);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        txtValor = (TextView) findViewById(R.id.txtValor);
        textView8 = (TextView) findViewById(R.id.textView8);
        txtService = (TextView) findViewById(R.id.txtService);
        textView6 = (TextView) findViewById(R.id.textView6);

        // Forces the cardholder name to upper case as it is typed, so getdata splits an upper-case
        // name.
        txtNomecc.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // The service chosen earlier is read back from the local database; if reading its fields
        // throws, the catch below sends the user back to MainActivity.
        service = new LocalDbImplement<Servico>(PagamentoActivity.this)
                .getDefault(Servico.class);

        try {
            txtService.setText(service.getCategoriaServico());
            txtValor.setText(service.getService_value());
        } catch (Exception e){
            // finish() does not return from onCreate, so the spinner, toolbar and button setup
            // below still runs before the activity closes.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        // Installment choices; the selected string is sent unchanged as the "months" parameter in
        // paydata.
        List<String> parcelas = new ArrayList<>();
        parcelas.add("1");
        parcelas.add("2");
        parcelas.add("3");

        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_item, parcelas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle("Pagamento");
            toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));
            toolbar.setNavigationIcon(R.drawable.ic_back);
            setSupportActionBar(toolbar);
        }

        btnNext = (Button) findViewById(R.id.btnNext);
        // Built here, after the views, because getdata and paydata use these managers from the
        // click handler.
        iuguApiManager = new ApiManager(this, true);
        apiManager = new ApiManager(this);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existeConexao()) {
                    Shake shake = new Shake(getBaseContext());

                    // The && chain short-circuits, so only the first empty field found is checked
                    // and the later ones are skipped.
                    if (shake.verifyField(txtccNumber) && shake.verifyField(txtNomecc) &&
                            shake.verifyField(txtCvc) && shake.verifyField(txtvalidade) &&
                            shake.verifyField(editTextMes)) {

                        Integer mes = Integer.valueOf(editTextMes.getText().toString());
                        Integer ano = Integer.valueOf(txtvalidade.getText().toString());

                        // The year field must hold at least four characters, so "2024" goes on
                        // while "24" shakes only the year field.
                        if (txtvalidade.getText().toString().length() >= 4) {
                                // The month must be 1 to 12, the year after 2015 and the card
                                // number longer than five characters; for example month 13 fails
                                // here and shakes the number, month and year fields together.
                                if(mes < 13 && mes > 0 && ano > 2015 && txtccNumber.getText().length() > 5){
                                    // A token kept from an earlier successful tokenization is
                                    // reused, so a second tap only repeats the charge.
                                    if (token.length() > 0) {
                                        paydata(token);
                                    } else {
                                        getdata();
                                    }
                                }else{
                                    shake.onErrorShake(txtccNumber);
                                    shake.onErrorShake(editTextMes);
                                    shake.onErrorShake(txtvalidade);
                                }
                        } else {
                            shake.onErrorShake(txtvalidade);
                        }
                    }
                } else {
                    Toast.makeText(PagamentoActivity.this, "Sem internet!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the tokenization request from the form, sends it through iuguApiManager and, on
     * success, stores the token and chains straight into paydata.
     */
    public void getdata() {

        // The name is split on single spaces. The first piece becomes the first name and the loop
        // keeps only the last piece, so "JOAO DA SILVA" gives first "JOAO" and last "SILVA". A
        // single word leaves the last name empty.
        String [] name= txtNomecc.getText().toString().split(" ");

        String firstname = name[0];
        String lastname = "";
        for(int i=1;i<name.length;i++) {
                lastname = name[i];
        }

        Map<String, String> param = new HashMap<>();
        param.put("account_id", getResources().getString(R.string.account_id));
        param.put("method","credit_card");
        // The test flag is added only when the dev string resource equals "sim", ignoring case.
        if(getResources().getString(R.string.dev).equalsIgnoreCase("sim")){
            param.put("test","1");
        }

        // The card fields use bracketed data[...] keys, while account_id, method and test sit at
        // the top level of the same map.
        param.put("data[number]", txtccNumber.getText().toString());
        param.put("data[verification_value]", txtCvc.getText().toString());
        param.put("data[first_name]",firstname);
        param.put("data[last_name]",lastname);
        param.put("data[month]",editTextMes.getText().toString());
        param.put("data[year]", txtvalidade.getText().toString());

        iuguApiManager.pagamentoIugu(new CustomCallback<>(this,
                "Aguarde enquanto seu pagamento é processado...", layoutmain,
                new CustomCallback.OnResponse<IuguRequest>() {
                    @Override
                    public void onResponse(IuguRequest response) {

                        // Saving the id in the field lets a later tap skip tokenization if the
                        // charge that follows needs to be sent again.
                        token = response.getId();
                        Log.d("token", "received");
                        paydata(token);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On failure the token field stays empty, so the next tap starts with
                        // tokenization again.
                        Log.e("error", String.valueOf(t.getMessage()));
                        Toast.makeText(PagamentoActivity.this, "Dados invalidos!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRetry(Throwable t) {
                        Log.e("error", String.valueOf(t.getMessage()));
                        Toast.makeText(PagamentoActivity.this, "Erro ao realizar pagamento! Tente novamente.", Toast.LENGTH_SHORT).show();
                    }
                }), param);
    }



    /**
     * Sends the charge for the stored client and service using the given card token, with the
     * spinner's installment count.
     */
    public void paydata(String tokenparam) {

        // Both records are reloaded from the local database at charge time; this local service
        // hides the field of the same name.
        UserData userData = new LocalDbImplement<UserData>(PagamentoActivity.this).getDefault(UserData.class);
        Servico service = new LocalDbImplement<Servico>(PagamentoActivity.this).getDefault(Servico.class);

        Map<String, String> param = new HashMap<>();
        param.put("token", tokenparam);
        param.put("cliente_id", String.valueOf(userData.getClienteId()));
        param.put("service_id", String.valueOf(service.getId()));
        // Spinner items are the strings built in onCreate, so the cast holds.
        param.put("months", (String) spinner.getSelectedItem());

        apiManager.efetuarPagamento(new CustomCallback<>(this,
                "Aguarde enquanto seu pagamento é processado...", layoutmain,
                new CustomCallback.OnResponse<BaseRequest>() {
                    @Override
                    public void onResponse(BaseRequest response) {

                        // A successful charge saves a new Validation record before opening
                        // LocalizandoActivity, and finish() removes this screen from the back
                        // stack.
                        if (response.isSuccess()) {
                            Validation validation = new Validation();
                            new LocalDbImplement<>(PagamentoActivity.this)
                                    .save(validation);

                            Toast.makeText(PagamentoActivity.this, "Pagamento efetuado com sucesso!", Toast.LENGTH_SHORT).show();

                            Intent it = new Intent(PagamentoActivity.this.getBaseContext(), LocalizandoActivity.class);
                            startActivity(it);
                            finish();
                            Log.d("pagamento", "success");

                        } else {

                            // A rejected charge clears the token, the stored service and the
                            // Validation record and closes this screen, so the flow restarts
                            // from MainActivity with a fresh token.
                            token="";
                            Toast.makeText(PagamentoActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                            new LocalDbImplement<Servico>(PagamentoActivity.this)
                                    .clearObject(Servico.class);
                            new LocalDbImplement<Validation>(PagamentoActivity.this)
                                    .clearObject(Validation.class);
                            startActivity(new Intent(PagamentoActivity.this.getBaseContext(),
                                    MainActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Toast.makeText(PagamentoActivity.this, "Dados invalidos!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRetry(Throwable t) {
                        // The retry resends the charge with the token field, which getdata set
                        // before its first paydata call, so the card is not tokenized again.
                        paydata(token);
                        Toast.makeText(PagamentoActivity.this, "Erro ao realizar pagamento! Tente novamente.", Toast.LENGTH_SHORT).show();
                    }
                }), param);
    }

    /**
     * The toolbar navigation icon set in onCreate arrives as android.R.id.home and closes the
     * screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reports a connection only for active Wi-Fi or mobile networks; any other network type, or no
     * active network, gives false.
     */
    public boolean existeConexao() {
        boolean conectado = false;
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                        netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // An active network that is still connecting returns false here, so the Next
                    // button shows the no-internet toast.
                    conectado = netInfo.isConnected();
                }
            }
        }
        return conectado;
    }

}
