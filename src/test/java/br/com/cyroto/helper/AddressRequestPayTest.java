/*
 * Drives the client's request flow one screen at a time against the stub server. The address
 * screen fills its fields from the device location and then from a typed address. The details
 * screen records a service and picks the next screen from what the server reports about an open
 * service, and the payment screen either approves a charge or clears the local service. Tests
 * build server state through AppTest's helpers and the fake geocoder, then open each activity
 * directly with the extras the previous screen would send. Charge approval is a static switch on
 * PaymentService that a test may turn on.
 */
package br.com.cyroto.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.LocationUser;
import br.com.cyroto.helper.model.Servico;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.Validation;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import server.PaymentService;

public class AddressRequestPayTest extends AppTest {

    /**
     * Runs after every test and switches approval off again, so a test that turned it on doesn't
     * leave charges approved for the next one.
     */
    @After
    public void notPaid() {
        PaymentService.approveCharges(false);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the activity's private mMap field by reflection so the camera target and markers can
     * be checked; renaming the field makes this throw NoSuchFieldException.
     */
    private static GoogleMap map(MylocationActivity activity) throws Exception {
        java.lang.reflect.Field field = MylocationActivity.class.getDeclaredField("mMap");
        field.setAccessible(true);
        return (GoogleMap) field.get(activity);
    }

    @Test
    public void addressFromDeviceLocationThenTypedAddressOpensDetails() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5600);
        here.setLongitude(-46.6580);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Gives the GPS provider a last known fix, so once permission is granted the screen has a
        // position to reverse-geocode.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // idArea "1" is what later comes back as categoria_servico on the LocationUser sent to the
        // details screen.
        Intent intent = new Intent().putExtra("idArea", "1").putExtra("nomeService", "Elétrica");
        MylocationActivity activity = open(MylocationActivity.class, intent);
        // first use: the screen waits for the location permission
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertFalse(activity.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric shows no permission dialog, so the grant is recorded on the shadow
        // application first and the result callback is then called by hand with the matching
        // request code.
        activity.onRequestPermissionsResult(MylocationActivity.REQUEST_PERMISSIONS_CODE,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The city field is filled last from GeocoderShadow's address, so waiting for it means the
        // reverse lookup has finished.
        waitFor(() -> text(activity, R.id.editText6).equals("São Paulo"));
        assertEquals("Rua Augusta", text(activity, R.id.editEndereco));
        assertEquals("1500", text(activity, R.id.editNumber));
        assertEquals("Consolação", text(activity, R.id.editBairro));
        // The camera centres on the device fix (-23.5600), not on the geocoded address (-23.5560).
        assertEquals(-23.56, map(activity).getCameraTarget().latitude, 1e-9);

        // Switching to the typed-address search disables the next button until a lookup succeeds.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.localizar));
        assertFalse(activity.findViewById(R.id.btnNext).isEnabled());
        type(activity, R.id.editNumber, "1600");
        activity.findViewById(R.id.btnBuscar).performClick();
        waitFor(() -> activity.findViewById(R.id.btnNext).isEnabled());
        // GeocoderShadow records the thread of each name lookup; this shows the typed search did
        // not run on the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), GeocoderShadow.nameLookup);
        assertEquals(1, map(activity).getMarkers().size());

        activity.findViewById(R.id.btnNext).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        LocationUser sent = (LocationUser) details.getSerializableExtra("object");
        assertEquals("Rua Augusta", sent.getEndereco());
        // The sent latitude comes from the geocoded address: -23.5560 as a double prints as
        // "-23.556".
        assertEquals("-23.556", sent.getLatitude());
        assertEquals("1", sent.getCategoria_servico());
        assertNotNull(new LocalDbImplement<LocationUser>(activity).getDefault(LocationUser.class));
    }

    /**
     * A LocationUser with the same fields as GeocoderShadow's address, standing in for what the
     * address screen passes to the details screen.
     */
    private static LocationUser place() {
        LocationUser place = new LocationUser();
        place.setEndereco("Rua Augusta");
        place.setNumero("1500");
        place.setComplemento("");
        place.setBairro("Consolação");
        place.setCidade("São Paulo");
        place.setLatitude("-23.556");
        place.setLongitude("-46.66");
        place.setCategoria_servico("1");
        place.setNome_Area("Elétrica");
        return place;
    }

    /**
     * The first request stores a Servico worth R$ 250,00 and opens payment. A second request while
     * that one is unpaid shows a warning toast but still leads to payment.
     */
    @Test
    public void requestStoresServiceAndOpensPaymentOrTheOpenService() throws Exception {
        signedIn();
        DetalhesActivity details = open(DetalhesActivity.class, new Intent().putExtra("object", place()));
        assertEquals("Elétrica", text(details, R.id.txtService));
        type(details, R.id.editDetalhes, "Trocar o chuveiro");
        details.findViewById(R.id.btnNext).performClick();
        assertEquals(PagamentoActivity.class.getName(), nextActivity(details).getComponent().getClassName());
        Servico service = new LocalDbImplement<Servico>(details).getDefault(Servico.class);
        assertEquals("R$ 250,00", service.getService_value());

        DetalhesActivity again = open(DetalhesActivity.class, new Intent().putExtra("object", place()));
        type(again, R.id.editDetalhes, "Outro serviço");
        again.findViewById(R.id.btnNext).performClick();
        assertEquals(PagamentoActivity.class.getName(), nextActivity(again).getComponent().getClassName());
        assertEquals("Ops! Notamos que você já tem um serviço em aberto. Mas ainda não foi pago!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedRequestOpensTheScreenOfTheOpenServicesStatus() throws Exception {
        // Each row pairs the status the open service is moved to with the screen expected: "0"
        // leaves it paid but not accepted, "1" has the helper accept it.
        String[][] cases = {{"0", LocalizandoActivity.class.getName()}, {"1", ProfissionalActivity.class.getName()}};
        for (String[] status : cases) {
            // Stored user and validation are cleared so each pass starts as a new client with no
            // record of a previous service.
            new LocalDbImplement<UserData>(RuntimeEnvironment.getApplication()).clearObject(UserData.class);
            new LocalDbImplement<Validation>(RuntimeEnvironment.getApplication()).clearObject(Validation.class);
            com.google.gson.JsonObject open = paid(signedIn());
            if (status[0].equals("1")) {
                helperSets(open, "1");
            }
            DetalhesActivity details = open(DetalhesActivity.class, new Intent().putExtra("object", place()));
            type(details, R.id.editDetalhes, "Mais um");
            details.findViewById(R.id.btnNext).performClick();
            assertEquals(status[1], nextActivity(details).getComponent().getClassName());
            Validation validation = new LocalDbImplement<Validation>(details).getDefault(Validation.class);
            // Only the accepted case ("1") should leave the stored Validation marked as an active
            // service.
            assertEquals(status[0].equals("1"), validation.isServiceActived());
        }
    }

    /**
     * Signs in a new account, stores a requested service locally as the details screen would,
     * opens payment and fills in a card with month 12 and year 2030.
     */
    private PagamentoActivity paymentScreen() throws Exception {
        UserData user = signedIn();
        Servico service = new Gson().fromJson(requested(user), Servico.class);
        new LocalDbImplement<Servico>(RuntimeEnvironment.getApplication()).save(service);
        PagamentoActivity pay = open(PagamentoActivity.class, new Intent());
        assertEquals("Elétrica", text(pay, R.id.txtService));
        assertEquals("R$ 250,00", text(pay, R.id.txtValor));
        type(pay, R.id.txtccNumber, "4111111111111111");
        type(pay, R.id.txtNomecc, "JOAO DA SILVA");
        type(pay, R.id.txtCvc, "123");
        type(pay, R.id.editTextMes, "12");
        type(pay, R.id.txtvalidade, "2030");
        return pay;
    }

    @Test
    public void approvedChargeStoresValidationAndWaitsForHelper() throws Exception {
        // Approval is on for this test only; notPaid turns it off afterwards.
        PaymentService.approveCharges(true);
        PagamentoActivity pay = paymentScreen();
        pay.findViewById(R.id.btnNext).performClick();
        assertEquals(LocalizandoActivity.class.getName(), nextActivity(pay).getComponent().getClassName());
        assertNotNull(new LocalDbImplement<Validation>(pay).getDefault(Validation.class));
    }

    @Test
    public void unpaidChargeClearsServiceAndTheNextRequestIsPaidAnew() throws Exception {
        PagamentoActivity pay = paymentScreen();
        // The declined service's id is kept to show that the next request creates a new service
        // instead of reusing it.
        int declined = new LocalDbImplement<Servico>(pay).getDefault(Servico.class).getId();
        pay.findViewById(R.id.btnNext).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(pay).getComponent().getClassName());
        assertEquals("Pagamento não aprovado.", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertNull(new LocalDbImplement<Servico>(pay).getDefault(Servico.class));
        assertNull(new LocalDbImplement<Validation>(pay).getDefault(Validation.class));

        DetalhesActivity details = open(DetalhesActivity.class, new Intent().putExtra("object", place()));
        type(details, R.id.editDetalhes, "Trocar o chuveiro");
        details.findViewById(R.id.btnNext).performClick();
        assertEquals(PagamentoActivity.class.getName(), nextActivity(details).getComponent().getClassName());
        Servico again = new LocalDbImplement<Servico>(details).getDefault(Servico.class);
        assertNotNull(again);
        assertFalse(again.getId() == declined);
    }

    @Test
    public void cardChecksSendNothingOnBadMonthYearOrNumber() throws Exception {
        PagamentoActivity pay = paymentScreen();
        String[][] bad = {{"13", "2030", "4111111111"}, {"0", "2030", "4111111111"}, {"12", "2015", "4111111111"},
                {"12", "30", "4111111111"}, {"12", "2030", "41111"}};
        for (String[] card : bad) {
            type(pay, R.id.editTextMes, card[0]);
            type(pay, R.id.txtvalidade, card[1]);
            type(pay, R.id.txtccNumber, card[2]);
            pay.findViewById(R.id.btnNext).performClick();
        }
        // The short sleep and a looper pass let any posted check or network answer arrive before
        // asserting that nothing happened.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // The field still holds the last typed number, so a rejected submit leaves the input as it
        // was.
        assertEquals("41111", ((EditText) pay.findViewById(R.id.txtccNumber)).getText().toString());
    }
}
