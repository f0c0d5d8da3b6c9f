/*
 * Fetches the full category list from the server and shows the stores of the category at the
 * received index through a LojasAdapter. If the "list" extra is missing, it shows a Toast and
 * finishes without any request. While started, it listens on EventBus and applies the same service
 * transitions as the other screens: it opens ProfissionalActivity, flags the stored Validation, or
 * wipes the stored Validation and Servico and opens MainActivity.
 */
package br.com.cyroto.helper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyroto.helper.adapter.LojasAdapter;
import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.Categoria;
import br.com.cyroto.helper.model.Loja;
import br.com.cyroto.helper.model.Servico;
import br.com.cyroto.helper.model.Validation;
import br.com.cyroto.helper.model.event.MensagemEvent;
import br.com.cyroto.helper.model.request.LojasRequest;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the stores of one category, chosen by its index in the full list on MarcasActivity.
 */
public class LojasActivity extends AppCompatActivity {

    List<Loja> listLojas = new ArrayList<>();
    LojasAdapter adapter;
    /**
     * Index into the fetched categories, read from the "list" extra. It must fall within the
     * response's category list.
     */
    Integer position;
    ApiManager apiManager;
    ListView lojasView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lojas);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Lojas disponiveis");
            toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));
            toolbar.setNavigationIcon(R.drawable.ic_back);
            setSupportActionBar(toolbar);
        }

        lojasView = (ListView) findViewById(R.id.listView2);
        Intent it = getIntent();

        if (it.hasExtra("list")) {
            // getSerializableExtra returns the int that MarcasActivity put as a boxed Integer.
            position = (Integer) it.getSerializableExtra("list");
            apiManager = new ApiManager(LojasActivity.this);
            getdata();

        } else {
            Toast.makeText(this, "Não há lojas disponíveis!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Maps the toolbar's back arrow to the same handling as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void getdata() {
        apiManager.getlojas(new CustomCallback<LojasRequest>(LojasActivity.this, new CustomCallback.OnResponse<LojasRequest>() {

            @Override
            public void onResponse(LojasRequest response) {
                if (response.isSuccess()) {
                    List<Categoria> categorias = response.getCategorias();

                    // The index comes from MarcasActivity's own fetch, so it picks the right
                    // category only if the server returns categories in the same order both times.
                    adapter = new LojasAdapter(getBaseContext(), categorias.get(position).getLojas());
                    lojasView.setAdapter(adapter);
                } else {
                    // An unsuccessful answer leaves the list without an adapter and logs the
                    // server's message.
                    Toast.makeText(getBaseContext(), "Erro ao atualizar!", Toast.LENGTH_SHORT).show();
                    Log.e("error", response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Failure and retry only log. No new request is made and the list stays empty.
                Log.e("error", String.valueOf(t.getMessage()));
            }

            @Override
            public void onRetry(Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
            }
        }));
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, paired with the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MensagemEvent event) {
        // Type "2" opens ProfissionalActivity and finishes this screen. The checks below can still
        // run for the same event.
        if (event.getType().equalsIgnoreCase("2")) {
            Intent intent = new Intent();
            intent.setClass(LojasActivity.this, ProfissionalActivity.class);
            startActivity(intent);
            finish();
        }

        if (event.getType().equalsIgnoreCase("3")) {
            LocalDbImplement<Validation> localDbImplement = new LocalDbImplement<>(this);
            Validation validation = localDbImplement.getDefault(Validation.class);
            localDbImplement.clearObject(Validation.class);
            validation.setHelperChegou(true);
            localDbImplement.save(validation);
            // Rebuilds the options menu after helperChegou is saved.
            invalidateOptionsMenu();
        } else if (event.getType().equalsIgnoreCase("4")) {
            //Finalizar serviço
            LocalDbImplement<Validation> localDb = new LocalDbImplement<>(LojasActivity.this);
            Validation validation = localDb.getDefault(Validation.class);
            localDb.clearObject(Validation.class);
            // Type "4" only flags the stored Validation and leaves this screen open.
            validation.setFinish(true);
            localDb.save(validation);
        } else if (event.getType().equalsIgnoreCase("5")) {
            Toast.makeText(this, "Serviço cancelado pelo Helper.", Toast.LENGTH_SHORT).show();
            // Type "5" wipes the stored Validation and Servico, then starts MainActivity without
            // finishing this screen.
            new LocalDbImplement<Validation>(this).clearObject(Validation.class);
            new LocalDbImplement<Servico>(LojasActivity.this).clearObject(Servico.class);
            startActivity(new Intent(getBaseContext(), MainActivity.class));
        }
    }
}
