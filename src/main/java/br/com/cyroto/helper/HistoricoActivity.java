/*
 * Shows the logged-in client's service history in a ListView and lets each entry be deleted or
 * rated through callbacks from HistoricoAdapter. The cards list is created once and shared with
 * the adapter. getdata, deletedata and avaliardata therefore change that list in place and call
 * notifyDataSetChanged instead of building a new adapter. Each request's onRetry shows a toast and
 * reissues the same call with the same arguments.
 */
package br.com.cyroto.helper;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.cyroto.helper.adapter.HistoricoAdapter;
import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.Historico;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.model.request.HistoricoRequest;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;

import java.util.ArrayList;
import java.util.List;

public class HistoricoActivity extends AppCompatActivity {
    private RelativeLayout layoutmain;
    ListView listHistorico;

    ApiManager apiManager;
    HistoricoAdapter adapter;
    List<Historico> cards;
    Toolbar toolbar;

    /**
     * cards is created in the constructor so that it already exists when onCreate hands it to the
     * adapter. It is never replaced, only cleared and refilled.
     */
    public HistoricoActivity() {
        cards = new ArrayList<Historico>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico);
        layoutmain = (RelativeLayout) findViewById(R.id.layoutmain);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            toolbar.setTitle("Histórico");
            toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));

            toolbar.setNavigationIcon(R.drawable.ic_back);

            setSupportActionBar(toolbar);
        }

        listHistorico = (ListView) findViewById(R.id.listHistorico);
        // The adapter is built before any data arrives. It is attached to the ListView only in a
        // successful getdata response.
        adapter = new HistoricoAdapter(this, cards);
        apiManager = new ApiManager(this);
        adapter.setOnActionListener(new HistoricoAdapter.OnActionListener() {
            @Override
            public void onDelete(Historico historico) {
                deletedata(historico);
            }

            @Override
            public void onAvaliar(Historico historico, Integer stars) {
                avaliardata(historico, stars);
            }
        });

        getdata();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void getdata() {
        // The list is cleared at the start of each call, so a retry or repeat fetch replaces the
        // entries instead of appending duplicates.
        cards.clear();
        // The stored UserData is dereferenced for its client id without a null check.
        UserData userData = new LocalDbImplement<UserData>(this).getDefault(UserData.class);

        apiManager.getHistorico(new CustomCallback<HistoricoRequest>(this, layoutmain, new CustomCallback.OnResponse<HistoricoRequest>() {
            @Override
            public void onResponse(HistoricoRequest response) {
                if (response.isSuccess()) {
                    cards.addAll(response.getServices());
                    adapter.notifyDataSetChanged();
                    // setAdapter runs after every successful fetch and reattaches the same
                    // adapter.
                    listHistorico.setAdapter(adapter);
                } else {
                    Toast.makeText(HistoricoActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(HistoricoActivity.this, "Tente novamente!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                Toast.makeText(HistoricoActivity.this, "Erro de conexão!", Toast.LENGTH_SHORT).show();
                getdata();
            }
        }), userData.getClienteId());
    }

    public void deletedata(final Historico historico) {
        apiManager.deleteHistorico(new CustomCallback<BaseRequest>(this, layoutmain, new CustomCallback.OnResponse<BaseRequest>() {
            @Override
            public void onResponse(BaseRequest response) {
                if (response.isSuccess()) {
                    // remove drops the first element that Historico.equals matches with the entry
                    // the adapter passed back.
                    cards.remove(historico);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(HistoricoActivity.this, "Tente novamente!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                Toast.makeText(HistoricoActivity.this, "Erro de conexão!", Toast.LENGTH_SHORT).show();
                deletedata(historico);
            }
        }), Integer.valueOf(historico.getId()));
    }

    public void avaliardata(final Historico historico, final Integer stars) {
        apiManager.avaliar(new CustomCallback<BaseRequest>(this, layoutmain, new CustomCallback.OnResponse<BaseRequest>() {
            @Override
            public void onResponse(BaseRequest response) {
                if (response.isSuccess()) {
                    // Entries are matched by the id string rather than by identity, so every entry
                    // in cards with that id is marked as rated.
                    for (Historico hist : cards) {
                        if (hist.getId().equals(historico.getId())){
                            hist.setIs_available(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(HistoricoActivity.this, "Tente novamente!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                Toast.makeText(HistoricoActivity.this, "Erro de conexão!", Toast.LENGTH_SHORT).show();
                avaliardata(historico, stars);
            }
        }), String.valueOf(historico.getHelperId()), stars);
    }
}
