/*
 * Follows a paid service from the waiting screen through the helper screen to the rating, with the
 * professional played by status calls to the stub server. stored() sets up both sides: a paid
 * service on the server and, in the app, the Servico, an empty Validation and the client's
 * coordinates. Tests then move the status with helperSets and either call the screens' poll
 * methods, wait for their timers, or post MensagemEvent on EventBus. They check the label, the
 * next activity, what local storage loses and the status the server records. An ApiManager whose
 * status call fails checks error handling and that timers end with the screen.
 */
package br.com.cyroto.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.HelperData;
import br.com.cyroto.helper.model.LocationUser;
import br.com.cyroto.helper.model.Servico;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.Validation;
import br.com.cyroto.helper.model.event.MensagemEvent;
import br.com.cyroto.helper.model.request.StatusRequest;
import br.com.cyroto.helper.retrofit.ApiManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Callback;
import retrofit2.Response;

public class HelperTest extends AppTest {

    /**
     * Set by stored(), so a test can read the account's history from the server afterwards.
     */
    private UserData user;

    /** A paid service stored in the app as payment leaves it, at the stored address. */
    private JsonObject stored() throws Exception {
        user = signedIn();
        JsonObject service = paid(user);
        android.content.Context app = RuntimeEnvironment.getApplication();
        new LocalDbImplement<Servico>(app).save(new Gson().fromJson(service, Servico.class));
        // A new Validation with its default flags stands for the state the payment screen leaves
        // behind.
        new LocalDbImplement<Validation>(app).save(new Validation());
        LocationUser place = new LocationUser();
        // The client stands at the same point as GeocoderShadow's address.
        place.setLatitude("-23.5560");
        place.setLongitude("-46.6600");
        new LocalDbImplement<LocationUser>(app).save(place);
        return service;
    }

    private static String label(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.textView12)).getText().toString();
    }

    /**
     * Scans the account's history for the service with the same id and returns its status_id, or
     * null when it isn't listed.
     */
    private static String status(UserData user, JsonObject service) throws Exception {
        for (var item : call("ws/cliente/get/historico/" + user.getClienteId(), Map.of()).getAsJsonArray("services")) {
            if (item.getAsJsonObject().get("id").getAsString().equals(service.get("id").getAsString())) {
                return item.getAsJsonObject().get("status_id").getAsString();
            }
        }
        return null;
    }

    /**
     * Runs the looper first so any pending menu update is applied before the cancel item's state
     * is read.
     */
    private static boolean cancelEnabled(ProfissionalActivity follow) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((android.support.v7.widget.Toolbar) follow.findViewById(R.id.toolbar)).getMenu().findItem(R.id.cancel).isEnabled();
    }

    /**
     * The next button opens the brands screen. Status "4" marks the stored Validation finished,
     * and status "1" sends the client on to the helper screen and closes this one.
     */
    @Test
    public void waitingPollsUntilHelperAccepts() throws Exception {
        JsonObject service = stored();
        LocalizandoActivity waiting = open(LocalizandoActivity.class, new Intent());
        waiting.findViewById(R.id.btnNext).performClick();
        assertEquals(MarcasActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());

        helperSets(service, "4");
        // Polls directly instead of waiting for the screen's timer.
        waiting.getdata();
        waitFor(() -> new LocalDbImplement<Validation>(waiting).getDefault(Validation.class).isFinish());

        helperSets(service, "1");
        waiting.getdata();
        assertEquals(ProfissionalActivity.class.getName(), nextActivity(waiting).getComponent().getClassName());
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void waitingRebuildsServiceFromHistoryAndLeavesWhenCancelled() throws Exception {
        JsonObject service = stored();
        // With the local service removed, the screen has to rebuild it from the server history.
        new LocalDbImplement<Servico>(RuntimeEnvironment.getApplication()).clearObject(Servico.class);
        ActivityController<LocalizandoActivity> screen = Robolectric.buildActivity(LocalizandoActivity.class, new Intent()).create();
        LocalizandoActivity waiting = screen.get();
        // the push tick comes before the history has given a service
        waiting.sendpush();
        screen.start().resume().visible();
        waitFor(() -> new LocalDbImplement<Servico>(waiting).getDefault(Servico.class) != null);
        // The rebuilt Servico carries the same id the server gave the paid service.
        assertEquals(service.get("id").getAsInt(), (int) new LocalDbImplement<Servico>(waiting).getDefault(Servico.class).getId());

        // Status "5" sends the client back to the main screen and removes the stored Servico.
        helperSets(service, "5");
        waiting.getdata();
        assertEquals(MainActivity.class.getName(), nextActivity(waiting).getComponent().getClassName());
        assertNull(new LocalDbImplement<Servico>(waiting).getDefault(Servico.class));
        waiting.finish();
    }

    /** An API whose status endpoint answers with a server error, on the main thread as Retrofit does. */
    private static ApiManager statusFails(android.content.Context context) {
        return new ApiManager(context) {
            @Override
            public void getDadosService(Callback<StatusRequest> callback, Integer idService) {
                // Posting to the main looper delivers the 500 answer on the next idle, as a real
                // Retrofit callback would arrive, with a null call and an empty body.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(
                        () -> callback.onResponse(null, Response.error(500, ResponseBody.create(null, ""))));
            }
        };
    }

    /**
     * Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
     * cancellation without waiting for a tick.
     */
    private static void assertCancelled(Timer timer) {
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void waitingShowsAStatusErrorAndEndsItsTimersWithTheScreen() throws Exception {
        stored();
        ActivityController<LocalizandoActivity> screen = Robolectric.buildActivity(LocalizandoActivity.class, new Intent()).setup();
        LocalizandoActivity waiting = screen.get();
        // The failing API is swapped in after setup, so only the direct poll below hits it.
        waiting.apiManager = statusFails(waiting);
        waiting.getdata();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Erro de conexão!", ShadowToast.getTextOfLatestToast());
        // Destroying the screen has to cancel both its status timer and its push timer.
        screen.pause().stop().destroy();
        assertCancelled(waiting.timer);
        assertCancelled(waiting.timerPush);
    }

    @Test
    public void helperScreenIgnoresAStatusErrorAndEndsItsPollWithTheScreen() throws Exception {
        JsonObject service = stored();
        helperSets(service, "1");
        ActivityController<ProfissionalActivity> screen = Robolectric.buildActivity(ProfissionalActivity.class, new Intent()).setup();
        ProfissionalActivity follow = screen.get();
        // Waits until the helper's name is shown, so the first load is done before the API is made
        // to fail.
        waitFor(() -> ((TextView) follow.findViewById(R.id.nome)).getText().length() > 0);
        follow.apiManager = statusFails(follow);
        follow.getStatus();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the failed poll the arrival button is still enabled, so the error left the screen
        // as it was.
        assertTrue(follow.findViewById(R.id.btnChegou).isEnabled());
        screen.pause().stop().destroy();
        assertCancelled(follow.timer);
    }

    @Test
    public void pushHelperFoundOpensHelperScreen() throws Exception {
        stored();
        LocalizandoActivity waiting = open(LocalizandoActivity.class, new Intent());
        EventBus.getDefault().post(new MensagemEvent("1", "2"));
        // The check follows the post with no looper pass, so the screen reacts while the event is
        // being posted.
        assertEquals(ProfissionalActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followHelperThroughArrivalWorkAndRating() throws Exception {
        JsonObject service = stored();
        helperSets(service, "1");
        // Status goes to "1" and then "2" on the server before the helper screen opens.
        helperSets(service, "2");
        ProfissionalActivity follow = open(ProfissionalActivity.class, new Intent());
        waitFor(() -> ((TextView) follow.findViewById(R.id.nome)).getText().toString().equals("João Pereira"));
        assertEquals("Eletricista", ((TextView) follow.findViewById(R.id.catogoria)).getText().toString());
        assertEquals("R$ 250,00", ((TextView) follow.findViewById(R.id.valor)).getText().toString());
        assertEquals("Rua Augusta, 1500 - Consolação, São Paulo", ((TextView) follow.findViewById(R.id.endereco)).getText().toString());
        // The decimal separator depends on locale, so a comma becomes a dot and the dot plus one
        // digit is dropped: "688,4 M" becomes "688.4 M" and then "688 M".
        assertEquals("688 M", ((TextView) follow.findViewById(R.id.distancia)).getText().toString().replace(',', '.').replaceAll("\\.\\d", ""));

        // the screen's own timer polls right after the helper loads
        waitFor(() -> label(follow).equals("SEU HELPER CHEGOU?"));
        // While the screen asks whether the helper arrived, cancelling is disabled.
        assertFalse(cancelEnabled(follow));

        follow.findViewById(R.id.btnChegou).performClick();
        waitFor(() -> label(follow).equals("SERVIÇO EM ANDAMENTO"));
        // Confirming arrival moves the service to status "3" on the server.
        assertEquals("3", status(user, service));

        helperSets(service, "4");
        follow.getStatus();
        waitFor(() -> label(follow).equals("SERVIÇO FINALIZADO"));
        assertEquals(View.VISIBLE, follow.findViewById(R.id.btnAvaliar).getVisibility());
        assertEquals(View.GONE, follow.findViewById(R.id.linearbuttons).getVisibility());

        follow.findViewById(R.id.btnAvaliar).performClick();
        Intent rate = shadowOf(follow).getNextStartedActivity();
        follow.finish();
        AvaliarActivity avaliar = open(AvaliarActivity.class, rate);
        assertEquals("João Pereira", ((TextView) avaliar.findViewById(R.id.nome)).getText().toString());
        ((RatingBar) avaliar.findViewById(R.id.ratingBar)).setRating(5);
        avaliar.findViewById(R.id.btnAvaliar).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(avaliar).getComponent().getClassName());
        // A finished rating clears the stored helper, service and validation.
        assertNull(new LocalDbImplement<HelperData>(avaliar).getDefault(HelperData.class));
        assertNull(new LocalDbImplement<Servico>(avaliar).getDefault(Servico.class));
        assertNull(new LocalDbImplement<Validation>(avaliar).getDefault(Validation.class));
        var history = call("ws/cliente/get/historico/" + user.getClienteId(), Map.of()).getAsJsonArray("services");
        // After rating, the newest service in the history is marked available.
        assertTrue(history.get(0).getAsJsonObject().get("is_available").getAsBoolean());
    }

    @Test
    public void cancelAsksWithFeeAndSendsCancel() throws Exception {
        JsonObject service = stored();
        LocalDbImplement<LocationUser> places = new LocalDbImplement<>(RuntimeEnvironment.getApplication());
        // The client is moved farther from the helper so the distance shows in Km. The old place
        // is cleared before saving, so the moved one is the place read back.
        LocationUser farther = places.getDefault(LocationUser.class);
        farther.setLatitude("-23.5500");
        farther.setLongitude("-46.6650");
        places.clearObject(LocationUser.class);
        places.save(farther);
        helperSets(service, "1");
        ProfissionalActivity follow = open(ProfissionalActivity.class, new Intent());
        waitFor(() -> ((TextView) follow.findViewById(R.id.nome)).getText().length() > 0);
        assertEquals("1.5 Km", ((TextView) follow.findViewById(R.id.distancia)).getText().toString().replace(',', '.'));
        assertTrue(follow.findViewById(R.id.btnChegou).isEnabled());
        assertTrue(cancelEnabled(follow));
        shadowOf(follow).clickMenuItem(R.id.cancel);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The cancel dialog names a fee of R$ 30,00, and confirming it sets the service to status
        // "6" on the server.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("R$ 30,00"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(follow).getComponent().getClassName());
        assertEquals("6", status(user, service));
        assertNull(new LocalDbImplement<Servico>(follow).getDefault(Servico.class));
        follow.finish();
    }

    @Test
    public void pushEventsMoveTheHelperScreen() throws Exception {
        JsonObject service = stored();
        helperSets(service, "1");
        ProfissionalActivity follow = open(ProfissionalActivity.class, new Intent());
        // With the real service id, events "3", "4" and "5" move the screen at once: first the
        // arrival question, then the finished label, then back to the main screen with the
        // validation cleared.
        EventBus.getDefault().post(new MensagemEvent(service.get("id").getAsString(), "3"));
        assertEquals("SEU HELPER CHEGOU?", label(follow));
        assertTrue(new LocalDbImplement<Validation>(follow).getDefault(Validation.class).isHelperChegou());
        EventBus.getDefault().post(new MensagemEvent(service.get("id").getAsString(), "4"));
        assertEquals("SERVIÇO FINALIZADO", label(follow));
        EventBus.getDefault().post(new MensagemEvent(service.get("id").getAsString(), "5"));
        assertEquals(MainActivity.class.getName(), shadowOf(follow).getNextStartedActivity().getComponent().getClassName());
        assertNull(new LocalDbImplement<Validation>(follow).getDefault(Validation.class));
        assertNotNull(follow);
        follow.finish();
    }
}
