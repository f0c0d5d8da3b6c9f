/*
 * Base of the Robolectric tests. It starts the stub API server once per JVM and offers helpers to
 * open activities, type into fields and run the main looper until a condition holds. It also
 * builds server state by posting forms straight to the server. signedIn, requested, paid and
 * helperSets are meant to be chained in that order: a new account, a service requested for it,
 * that service paid with approval on only for the charge, then status changes made as the
 * professional. The @Config shadow makes every Geocoder in these tests answer with
 * GeocoderShadow's single address.
 */
package br.com.cyroto.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.ServiceList;
import br.com.cyroto.helper.model.UserData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServer;
import server.PaymentService;

/**
 * Runs the app under Robolectric against the replacement server of stubs/, started once in this
 * process on the port that R.string.endpoint names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public abstract class AppTest {

    /**
     * Static, so all test classes in the JVM share one server; it stays null when the port was
     * already taken by a running server.
     */
    private static ApiServer server;
    /**
     * Counts accounts created in this JVM, as part of each unique sign-up email.
     */
    private static int accounts;

    @BeforeClass
    public static void startServer() throws IOException {
        // Only the first test class starts the server. A BindException means something already
        // listens on the port, and the tests then talk to that.
        if (server == null) {
            try {
                server = ApiServer.start(ApiServer.PORT);
            } catch (java.net.BindException alreadyRunning) {
                // another sandbox of this run started it
            }
        }
    }

    /** Runs the main looper until the condition holds, as network answers arrive. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds. Each pass runs the main looper so callbacks posted by network
        // answers are handled before the condition is checked again.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // One last check after the deadline, so a condition that turned true at the very end still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    /** Waits for the activity to start another one and returns that intent. */
    static Intent nextActivity(Activity activity) throws Exception {
        // A one-element array lets the lambda hand the started intent back out;
        // getNextStartedActivity consumes it, so it must be kept when first seen.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass makes the intent point at the activity being built; setup runs it through
        // resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static JsonObject call(String path, Map<String, String> form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // Every map entry becomes a form field, and the answer body is parsed as a JSON object.
        form.forEach(body::add);
        Request request = new Request.Builder().url("http://127.0.0.1:" + ApiServer.PORT + "/" + path)
                .post(body.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** A new account on the server, stored in the app as logged in. */
    static UserData signedIn() throws IOException {
        // The counter plus nanoTime keeps each email unique across tests and across runs against a
        // server that is already running.
        String email = "cliente" + (++accounts) + "-" + System.nanoTime() + "@teste.com";
        JsonObject answer = call("ws/cliente/cadastro", Map.of("name", "Cliente Teste", "email", email,
                "fone", "(11) 2345-6789", "cellphone", "(11) 92345-6789", "password", "segredo"));
        UserData user = new Gson().fromJson(answer.get("user_data"), UserData.class);
        new LocalDbImplement<UserData>(RuntimeEnvironment.getApplication()).save(user);
        return user;
    }

    /** A service requested on the server for the user, as DetalhesActivity requests it. */
    static JsonObject requested(UserData user) throws IOException {
        Map<String, String> form = new java.util.HashMap<>();
        form.put("cliente_id", String.valueOf(user.getClienteId()));
        form.put("categoria_servico", "1");
        form.put("cidade", "São Paulo");
        form.put("descricao_servico", "Trocar tomada");
        return call("ws/cliente/get/profissional", form).getAsJsonObject("service_data");
    }

    /** A requested service paid on the server, with the card approved in this test only. */
    static JsonObject paid(UserData user) throws IOException {
        JsonObject service = requested(user);
        Map<String, String> card = new java.util.HashMap<>();
        for (String field : new String[] {"account_id", "data[number]", "data[verification_value]",
                "data[first_name]", "data[last_name]", "data[month]", "data[year]"}) {
            card.put(field, "1");
        }
        String token = call("pagamento/v1/payment_token", card).get("id").getAsString();
        // Approval is on only around the card call and off again right after, so later charges in
        // the test are declined unless the test turns approval on itself.
        PaymentService.approveCharges(true);
        call("ws/cliente/put/card", Map.of("token", token, "cliente_id", String.valueOf(user.getClienteId()),
                "service_id", service.get("id").getAsString(), "months", "1"));
        PaymentService.approveCharges(false);
        return service;
    }

    /** The professional's side moves the service to the status. */
    static void helperSets(JsonObject service, String status) throws IOException {
        // The service id and the new status go in the path; the form is empty.
        call("control/service/" + service.get("id").getAsString() + "/" + status, Map.of());
    }

    static ServiceList service(int id, String nome) {
        ServiceList service = new ServiceList();
        service.setId(id);
        service.setNomeCategoriaServico(nome);
        return service;
    }
}
