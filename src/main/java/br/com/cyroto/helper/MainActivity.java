/*
 * Shows the service categories saved on the device in a list filtered by a search box, and opens
 * history, settings or the stores fragment from the options menu. The stores fragment is laid over
 * the list in R.id.container on the back stack, and a back-stack listener hides the category
 * layout while any fragment entry is on the stack.
 */
package br.com.cyroto.helper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import br.com.cyroto.helper.Fragment.Fragment2;
import br.com.cyroto.helper.adapter.MainAdapter;
import br.com.cyroto.helper.sqlite.HelperDao;

/**
 * The main screen: the stored service categories with a search filter, and a menu to the
 * history, the settings and the partner stores (Fragment2, shown here).
 */
public class MainActivity extends AppCompatActivity {

    MainAdapter adapter;
    View layoutServicos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        layoutServicos = findViewById(R.id.layoutServicos);
        EditText search = (EditText) findViewById(R.id.search);
        ListView listView = (ListView) findViewById(R.id.listView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Helper");
        toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));
        setSupportActionBar(toolbar);

        // The list is read once here from HelperDao; changes saved later show only when this
        // activity is created again.
        adapter = new MainAdapter(this, new HelperDao(this).getServices());
        listView.setAdapter(adapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the search text refilters the adapter with the whole current
                // text; the matching rules are MainAdapter's.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The categories show again once the stores fragment is left with Back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener also runs when the stores fragment is added: the count goes from 0
                // to 1 and the categories are hidden, and popping back to 0 shows them again.
                boolean semFragment = getSupportFragmentManager().getBackStackEntryCount() == 0;
                layoutServicos.setVisibility(semFragment ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.historico) {
            startActivity(new Intent(this, HistoricoActivity.class));
        } else if (id == R.id.config) {
            startActivity(new Intent(this, ConfigActivity.class));
        } else if (id == R.id.marcas) {
            // add keeps the category views underneath, which is why the listener must hide them;
            // addToBackStack lets Back remove the fragment. Tapping the item again stacks another
            // fragment.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new Fragment2())
                    .addToBackStack(null)
                    .commit();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
