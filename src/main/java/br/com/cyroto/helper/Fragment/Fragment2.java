/*
 * Loads the store categories from the API and shows each as a card in a list, which a search box
 * filters as the user types. onCreateView binds the views, wires the search box and the item taps,
 * creates the ApiManager and then calls getdata. getdata fills the shared cards list and installs
 * a new MarcasAdapter when the response arrives. A tap opens LojasActivity with the tapped card's
 * index in cards.
 */
package br.com.cyroto.helper.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyroto.helper.LojasActivity;
import br.com.cyroto.helper.R;
import br.com.cyroto.helper.adapter.MarcasAdapter;
import br.com.cyroto.helper.model.Categoria;
import br.com.cyroto.helper.model.MarcasCard;
import br.com.cyroto.helper.model.request.LojasRequest;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;

import java.util.ArrayList;
import java.util.List;

public class Fragment2 extends Fragment {


    /**
     * Created in onCreateView just before getdata runs, which needs it to be set.
     */
    ApiManager apiManager;

    /**
     * Stays null until the first successful response, so the search watcher checks it before
     * filtering.
     */
    MarcasAdapter adapter;


    List<Categoria> categorias;

    LinearLayout mainlayout;
    private ListView listView;
    /**
     * Backs the adapter and serves the index lookup in the tap handler. The same instance is
     * reused across loads.
     */
    ArrayList<MarcasCard> cards = new ArrayList<MarcasCard>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this the fragment's onCreateOptionsMenu would not be called, and menu_marcas
        // would not appear.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.activity_fragment2, container, false);

        mainlayout = (LinearLayout) v.findViewById(R.id.mainlayout);
        listView = (ListView) v.findViewById(R.id.listView);
        EditText search = (EditText) v.findViewById(R.id.search);
        // Drops any initial focus from the search box.
        search.clearFocus();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the adapter only exists once the list has been loaded
                if (adapter != null) {
                    // Passes the whole current text each time, so the filter always reflects the
                    // full query rather than the last keystroke.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setHasOptionsMenu(true);

        // Must come before getdata, which uses this manager straight away.
        apiManager = new ApiManager(getContext());


        // The request is asynchronous, so the list stays empty until onResponse runs. listView is
        // already bound above, so the callback can set the adapter.
        getdata();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), LojasActivity.class);
                // Only the tapped card's index in the full list is passed, not the category itself.
                i.putExtra("list", cards.indexOf(parent.getItemAtPosition(position)));
                // NEW_TASK lets the activity start from the fragment's context. Combined with
                // MULTIPLE_TASK, each tap opens the store list in a new task.
                i.setFlags
                        (Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                getContext().startActivity(i);
            }
        });


        return v;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_marcas, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }


    public void getdata() {
        // CustomCallback receives the context and mainlayout and reports through one of the three
        // handlers below.
        apiManager.getlojas(new CustomCallback<LojasRequest>(getContext(),mainlayout,new CustomCallback.OnResponse<LojasRequest>() {
            @Override
            public void onResponse(LojasRequest response) {

                if (response.isSuccess()) {
                    categorias = response.getCategorias();
                    // The list is refilled on each load, as onCreateView loads again whenever the
                    // fragment's view is recreated.
                    cards.clear();
                    for (Categoria categoria : categorias) {
                      cards.add(new MarcasCard(categoria.getCategoria()));
                    }
                    // A fresh adapter replaces the old one on each load, and the search watcher
                    // filters whichever adapter is current.
                    adapter = new MarcasAdapter(getContext(), cards);

                    listView.setAdapter(adapter);

                } else {
                    Toast.makeText(getContext(), "Erro ao atualizar!", Toast.LENGTH_SHORT).show();
                    Log.e("error", response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // String.valueOf turns a null message into the text "null" before it is logged.
                Log.e("error", String.valueOf(t.getMessage()));
            }

            @Override
            public void onRetry(Throwable t) {
                // Retry only logs here; no new request is made.
                Log.e("error", String.valueOf(t.getMessage()));

            }
        }));
    }
}
