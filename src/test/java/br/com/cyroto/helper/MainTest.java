/*
 * Exercises MainActivity's category list and its options menu. The first test seeds three
 * categories in HelperDao before the activity starts, filters them with the search field and
 * checks the extras sent to MylocationActivity. The second checks which screen each menu item
 * opens, and that the stores fragment loads its categories once per view, even after that view is
 * recreated.
 */
package br.com.cyroto.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import br.com.cyroto.helper.Fragment.Fragment2;
import br.com.cyroto.helper.model.ServiceList;
import br.com.cyroto.helper.sqlite.HelperDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class MainTest extends AppTest {

    @Test
    public void categoriesFilterAndOpenAddressScreen() throws Exception {
        List<ServiceList> list = new ArrayList<>();
        list.add(service(1, "Elétrica"));
        list.add(service(2, "Hidráulica"));
        list.add(service(3, "Pintura"));
        // Saved before setupActivity, since the count is read as soon as the activity exists.
        new HelperDao(RuntimeEnvironment.getApplication()).saveService(list);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView listView = main.findViewById(R.id.listView);
        assertEquals(3, listView.getAdapter().getCount());

        // The test expects ELETRI to match only Elétrica, so filtering must ignore both case and
        // accents.
        type(main, R.id.search, "ELETRI");
        waitFor(() -> listView.getAdapter().getCount() == 1);
        listView.measure(0, 0);
        // Laying out the list gives it a real size before its row is built and clicked.
        listView.layout(0, 0, 480, 800);
        View row = listView.getAdapter().getView(0, null, listView);
        row.findViewById(R.id.card_view).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MylocationActivity.class.getName(), next.getComponent().getClassName());
        // The category id 1 is sent as the string "1".
        assertEquals("1", next.getStringExtra("idArea"));
        assertEquals("Elétrica", next.getStringExtra("nomeService"));
    }

    @Test
    public void menuOpensHistorySettingsAndStores() throws Exception {
        signedIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.historico));
        assertEquals(HistoricoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.config));
        assertEquals(ConfigActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.marcas));
        // Idling the main looper runs the fragment transaction the menu item queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment2 stores = (Fragment2) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(stores);
        ListView marcas = stores.getView().findViewById(R.id.listView);
        waitFor(() -> marcas.getAdapter() != null && marcas.getAdapter().getCount() == 2);
        // The services layout is hidden while the stores fragment is shown.
        assertEquals(View.GONE, main.findViewById(R.id.layoutServicos).getVisibility());
        // a recreated view loads the same categories once
        main.getSupportFragmentManager().beginTransaction().detach(stores).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(stores).commitNow();
        ListView again = stores.getView().findViewById(R.id.listView);
        // Waiting for at least two and then asserting exactly two catches a second load that would
        // double the rows.
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() >= 2);
        assertEquals(2, again.getAdapter().getCount());
        ((android.widget.EditText) stores.getView().findViewById(R.id.search)).setText("tinta");
        waitFor(() -> again.getAdapter().getCount() == 1);
        again.performItemClick(null, 0, 0);
        // The extra is 1 although the clicked filtered position is 0, so it does not carry the
        // filtered position.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("list", -1));
    }
}
