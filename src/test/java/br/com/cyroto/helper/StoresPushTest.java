/*
 * Covers the store screens and the push path. MarcasActivity lists store categories, filters them
 * and opens LojasActivity, whose cards expand and collapse each on its own.
 * MyFirebaseMessagingService receives the message extras as its intent and is checked through the
 * notifications it posts and the screen it opens. RegistrationIntentService is checked by reading
 * the device token back from the server.
 */
package br.com.cyroto.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.helper.model.UserData;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StoresPushTest extends AppTest {

    @Test
    public void storeCategoriesFilterAndOpenTheTappedCategorysStores() throws Exception {
        MarcasActivity marcas = open(MarcasActivity.class, new Intent());
        ListView list = marcas.findViewById(R.id.listView);
        // Two categories load; TINTA must leave one, in any letter case.
        waitFor(() -> list.getAdapter().getCount() == 2);
        type(marcas, R.id.search, "TINTA");
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Clicking position 0 with a null view and id 0 is enough for the list's item listener.
        list.performItemClick(null, 0, 0);
        LojasActivity lojas = open(LojasActivity.class, shadowOf(marcas).getNextStartedActivity());
        ListView cards = lojas.findViewById(R.id.listView2);
        // LojasActivity is opened with the intent MarcasActivity started, and that category has
        // one store.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        View card = cards.getAdapter().getView(0, null, cards);
        assertEquals("Cor & Arte", ((TextView) card.findViewById(R.id.txtEmpresa)).getText().toString());
    }

    /**
     * Returns the resource id the arrow drawable was created from, so it can be compared with
     * R.drawable ids.
     */
    private static int arrow(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.imageDrop)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachStoreCardExpandsAndCollapsesOnItsOwnTaps() throws Exception {
        // The list extra 0 selects a category with two stores.
        LojasActivity lojas = open(LojasActivity.class, new Intent().putExtra("list", 0));
        ListView cards = lojas.findViewById(R.id.listView2);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        View first = cards.getAdapter().getView(0, null, cards);
        View second = cards.getAdapter().getView(1, null, cards);
        assertEquals(View.GONE, first.findViewById(R.id.expand).getVisibility());
        first.findViewById(R.id.view).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.expand).getVisibility());
        second.findViewById(R.id.view).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.expand).getVisibility());
        // Expanding the second card leaves the first expanded, and its arrow points up.
        assertEquals(R.drawable.ic_arrow_up, arrow(second));
        first.findViewById(R.id.view).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.expand).getVisibility());
        assertEquals(R.drawable.ic_arrow_down, arrow(first));
        // the expanded row, recycled for another store, shows it collapsed
        View recycled = cards.getAdapter().getView(0, second, cards);
        assertEquals(View.GONE, recycled.findViewById(R.id.expand).getVisibility());
        assertEquals(R.drawable.ic_arrow_down, arrow(recycled));
    }

    private static void push(Intent message) {
        // The message travels as the start intent; create then startCommand with flags 0 and start
        // id 1 hands it to the service.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void dataMessageNotifiesAndReachesTheOpenScreen() throws Exception {
        MarcasActivity open = open(MarcasActivity.class, new Intent());
        // A data message with type 2 and service id 42.
        push(new Intent().putExtra("from", "helper").putExtra("service_id", "42").putExtra("type", "2")
                .putExtra("body", "Encontramos um Helper!"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Encontramos um Helper!", shadowOf(notification).getContentText());
        // Tapping opens ProfissionalActivity, with service_id forwarded under the key serviceid.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ProfissionalActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("42", tap.getStringExtra("serviceid"));
        // The open screen is also sent to ProfissionalActivity and finishes itself.
        assertEquals(ProfissionalActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        assertTrue(open.isFinishing());

        push(new Intent().putExtra("from", "helper").putExtra("service_id", "43").putExtra("type", "3")
                .putExtra("body", "Seu Helper chegou!"));
        Notification next = shadowOf(manager).getAllNotifications().get(0);
        // The test expects the second message's id at index 0 of the posted notifications.
        assertEquals("43", shadowOf(next.contentIntent).getSavedIntent().getStringExtra("serviceid"));
    }

    @Test
    public void notificationOnlyMessageNotifies() {
        // A message with only notification text still posts a notification showing that text.
        push(new Intent().putExtra("from", "helper").putExtra("notification", "Promoção de hoje"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Promoção de hoje", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void registrationSendsThisDevicesTokenForStoredUser() throws Exception {
        UserData user = signedIn();
        // ANDROID_ID is fixed before the service runs.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "aparelho-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationIntentService.class);
        // onHandleIntent is called directly, so the work runs on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        String token = FirebaseInstanceId.getInstance().getToken();
        // Polling waits until the server has a token stored under the user's id; it must equal the
        // instance token read on this device.
        waitFor(() -> call("control/device/" + user.getUserId(), Map.of()).has("token"));
        assertEquals(token, call("control/device/" + user.getUserId(), Map.of()).get("token").getAsString());
    }
}
