/*
 * Fetches the category list once in onCreate and turns each category into a MarcasCard appended to
 * cards, in server order. The cards are then shown through a MarcasAdapter. Each keystroke in
 * search goes to the adapter's filter. A tapped row is mapped back to its card's index in cards
 * and sent to LojasActivity, which refetches the list and picks that index. While started,
 * EventBus messages apply the same service transitions as the other screens.
 */
package br.com.cyroto.helper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyroto.helper.adapter.MarcasAdapter;
import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.Categoria;
import br.com.cyroto.helper.model.MarcasCard;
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
 * Shows one card per category with a text filter. Tapping a row opens LojasActivity for that
 * category's index in the full list.
 */
public class MarcasActivity extends AppCompatActivity {


    ApiManager apiManager;
    /**
     * Categories from the last successful response.
     */
    List<Categoria> categorias;
    MarcasAdapter adapter;
    /**
     * Filled in server order by getdata. Its indexes are the contract with LojasActivity's "list"
     * extra.
     */
    ArrayList<MarcasCard> cards = new ArrayList<>();

    EditText search;
    Toolbar toolbar;
    ImageView imageView15;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marcas);

        search = (EditText) findViewById(R.id.search);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageView15 = (ImageView) findViewById(R.id.imageView15);
        listView = (ListView) findViewById(R.id.listView);

        if (toolbar != null) {
            toolbar.setTitle("Marcas Helper");
            toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));
            toolbar.setNavigationIcon(R.drawable.ic_back);
            setSupportActionBar(toolbar);
        }

        apiManager = new ApiManager(MarcasActivity.this);
        // The request is asynchronous, and its answer arrives on the main thread only after
        // onCreate returns. So the adapter set below is replaced once the cards are filled.
        getdata();
        search.clearFocus();

        adapter = new MarcasAdapter(getBaseContext(), cards);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field at each keystroke, so it filters whichever adapter getdata last
                // installed.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getBaseContext(), LojasActivity.class);
                // LojasActivity indexes its own fetch of the categories, so the tapped card's index
                // in the full list (server order) is passed, not the filtered row's.
                i.putExtra("list", cards.indexOf(parent.getItemAtPosition(position)));
                // Together these flags launch LojasActivity as a new task instead of on this
                // screen's stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(i);
            }
        });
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
        apiManager.getlojas(new CustomCallback<LojasRequest>(MarcasActivity.this, new CustomCallback.OnResponse<LojasRequest>() {
            @Override
            public void onResponse(LojasRequest response) {
                if (response.isSuccess()) {
                    categorias = response.getCategorias();

                    for (Categoria categoria : categorias) {
                        // Cards are appended to the existing list, so each successful call adds
                        // one card per category.
                        cards.add(new MarcasCard(categoria.getCategoria()));
                    }

                    // A new adapter over the filled cards is installed, replacing the empty one
                    // from onCreate.
                    adapter = new MarcasAdapter(getBaseContext(), cards);
                    listView.setAdapter(adapter);

                } else {
                    Toast.makeText(MarcasActivity.this, "Erro ao atualizar!", Toast.LENGTH_SHORT).show();
                    Log.e("error", response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Failure and retry only log, leaving the list empty with no further request.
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
        // Type "2" opens ProfissionalActivity and finishes this screen.
        if (event.getType().equalsIgnoreCase("2")) {
            Intent intent = new Intent();
            intent.setClass(MarcasActivity.this, ProfissionalActivity.class);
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
            LocalDbImplement<Validation> localDb = new LocalDbImplement<>(MarcasActivity.this);
            // Type "4" only sets the finish flag on the stored Validation. This screen stays open.
            Validation validation = localDb.getDefault(Validation.class);
            localDb.clearObject(Validation.class);
            validation.setFinish(true);
            localDb.save(validation);
        } else if (event.getType().equalsIgnoreCase("5")) {
            // Drops the stored Validation and Servico and opens MainActivity without finishing
            // this screen.
            Toast.makeText(this, "Serviço cancelado pelo Helper.", Toast.LENGTH_SHORT).show();
            new LocalDbImplement<Validation>(this).clearObject(Validation.class);
            new LocalDbImplement<Servico>(MarcasActivity.this).clearObject(Servico.class);
            startActivity(new Intent(getBaseContext(), MainActivity.class));
        }
    }
}
