/*
 * Tests helper classes outside a full screen flow: how LocalDbImplement keeps one object per type,
 * how HelperDao replaces its categories, the formats of the phone mask, and how CustomCallback
 * routes a response, a failure and an offline error to its OnResponse. The callback test uses the
 * static outcomes list, clears it at its start, and each OnResponse call adds one entry to it.
 */
package br.com.cyroto.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.extras.SuperBrazilianTelephoneMask;
import br.com.cyroto.helper.model.ServiceList;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.Validation;
import br.com.cyroto.helper.model.request.ServiceDataRequest;
import br.com.cyroto.helper.model.request.HistoricoRequest;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;
import br.com.cyroto.helper.sqlite.HelperDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RulesTest extends AppTest {

    @Test
    public void localStoreAddsKeepsFirstAcrossInstancesAndClears() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        UserData first = new UserData();
        first.setName("primeiro");
        first.setFacebook(true);
        UserData second = new UserData();
        second.setName("segundo");
        new LocalDbImplement<UserData>(app).save(first);
        new LocalDbImplement<UserData>(app).save(second);
        new LocalDbImplement<>(app).save(new Validation());
        // Each step uses a new LocalDbImplement, so stored data outlives the instance. The second
        // save keeps the first user, Validation is stored apart by type, and clearObject removes
        // only UserData.
        UserData stored = new LocalDbImplement<UserData>(app).getDefault(UserData.class);
        assertEquals("primeiro", stored.getName());
        assertTrue(stored.isFacebook());
        new LocalDbImplement<UserData>(app).clearObject(UserData.class);
        assertNull(new LocalDbImplement<UserData>(app).getDefault(UserData.class));
        // A Validation saved with default values reads back with isWaitin true after UserData was
        // cleared.
        assertTrue(new LocalDbImplement<Validation>(app).getDefault(Validation.class).isWaitin());
    }

    @Test
    public void daoReplacesTheStoredCategories() {
        HelperDao dao = new HelperDao(RuntimeEnvironment.getApplication());
        dao.saveService(Arrays.asList(service(1, "Elétrica"), service(2, "Pintura")));
        dao.saveService(Arrays.asList(service(3, "Limpeza")));
        List<ServiceList> stored = dao.getServices();
        // The second save replaces the first list rather than adding to it, leaving one category.
        assertEquals(1, stored.size());
        assertEquals("Limpeza", stored.get(0).getNomeCategoriaServico());
    }

    @Test
    public void phoneMaskFormatsTenAndElevenDigitsAsTyped() {
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        phone.addTextChangedListener(new SuperBrazilianTelephoneMask(phone));
        phone.setText("113");
        // Traced: 113 becomes (11) 3; ten digits give (11) 2345-6789; appending an eleventh digit
        // moves the hyphen, giving (11) 23456-7890.
        assertEquals("(11) 3", phone.getText().toString());
        phone.setText("1123456789");
        assertEquals("(11) 2345-6789", phone.getText().toString());
        phone.getText().append("0");
        assertEquals("(11) 23456-7890", phone.getText().toString());
    }

    /** What reached the OnResponse: "response", "failure" or "retry". */
    private static final List<String> outcomes = new ArrayList<>();

    /**
     * The view passed here picks how the retry is offered: with null an AlertDialog appears, with
     * a content view a Snackbar action.
     */
    private static <T> CustomCallback<T> recording(android.app.Activity activity, View view) {
        return new CustomCallback<T>(activity, view, new CustomCallback.OnResponse<T>() {
            @Override
            public void onResponse(T response) {
                outcomes.add("response");
            }

            @Override
            public void onFailure(Throwable t) {
                outcomes.add("failure");
            }

            @Override
            public void onRetry(Throwable t) {
                outcomes.add("retry");
            }
        });
    }

    @Test
    public void customCallbackAnswersBodyFailureAndOffersRetry() throws Exception {
        // outcomes is static, so entries from an earlier run in the same class would remain
        // without this.
        outcomes.clear();
        MainActivity screen = open(MainActivity.class, new Intent());
        ApiManager api = new ApiManager(screen);
        api.getHistorico(recording(screen, null), 1);
        waitFor(() -> outcomes.size() == 1);
        api.getHelperData(RulesTest.<ServiceDataRequest>recording(screen, null), "x");
        waitFor(() -> outcomes.size() == 2);
        // getHistorico with id 1 yields a body and getHelperData with "x" a failure, in that
        // order.
        assertEquals(Arrays.asList("response", "failure"), outcomes);

        // No server is expected at this base URL, so each call through it ends in a network error.
        Retrofit nowhere = new Retrofit.Builder().baseUrl("http://127.0.0.1:9/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiManager offline = new ApiManager(screen, nowhere, new OkHttpClient());
        offline.getHistorico(RulesTest.<HistoricoRequest>recording(screen, null), 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button retry = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tentar novamente", retry.getText().toString());
        // Pressing the positive button, then idling the main looper, records retry as the third
        // entry.
        retry.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("retry", outcomes.get(2));

        LinearLayout content = new LinearLayout(screen);
        screen.setContentView(content);
        offline.getHistorico(RulesTest.<HistoricoRequest>recording(screen, content), 1);
        // A one-element array holds the view, because the lambda can only capture an effectively
        // final local.
        View[] action = new View[1];
        waitFor(() -> (action[0] = screen.findViewById(android.support.design.R.id.snackbar_action)) != null);
        action[0].performClick();
        // Four entries in total show the offline errors added no failure entry of their own, only
        // retry.
        assertEquals(4, outcomes.size());
        assertEquals("retry", outcomes.get(3));
    }
}
