/*
 * Drives the history and settings screens end to end under Robolectric: each test signs a user in
 * through the AppTest helpers, opens a screen, clicks views and dialogs, and then checks the
 * screen, the local store or a server answer read through call. The history test rates one entry
 * and deletes another. The settings tests edit the profile with a camera photo, check the fields
 * locked for a Facebook account, and change the password through its dialog. MediaStoreStandIn is
 * registered under the "media" authority before the camera flow, and its call wraps the path given
 * in arg as a file Uri under EXTRA_STREAM.
 */
package br.com.cyroto.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.UserData;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistorySettingsTest extends AppTest {

    @Test
    public void historyRatesTheHelperAndDeletesAnEntry() throws Exception {
        // Two history entries are seeded, one through paid and two helperSets calls and one
        // through requested; the wait below expects exactly these two rows.
        UserData user = signedIn();
        JsonObject done = paid(user);
        helperSets(done, "1");
        helperSets(done, "4");
        requested(user);
        HistoricoActivity history = open(HistoricoActivity.class, new Intent());
        ListView list = history.findViewById(R.id.listHistorico);
        // The adapter is checked for null first because the list has none until the history
        // arrives asynchronously.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Row 0 must offer the rating star; row 1 is the one deleted further down.
        View finished = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, finished.findViewById(R.id.txtStar).getVisibility());
        finished.findViewById(R.id.txtStar).performClick();
        // The star click opens the rating dialog, so it is the latest dialog here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        dialog.findViewById(R.id.txtAvalir).performClick();
        assertFalse(dialog.isShowing());
        // A new row view is built on each poll instead of reusing finished, so the check reads the
        // adapter's current data; the star must turn INVISIBLE once the rating is accepted.
        waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.txtStar).getVisibility() == View.INVISIBLE);

        list.getAdapter().getView(1, null, list).findViewById(R.id.txtDeletar).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The server's history for the client must also hold a single service, which shows the
        // delete reached the server and not only the list.
        assertEquals(1, call("ws/cliente/get/historico/" + user.getClienteId(), java.util.Map.of()).getAsJsonArray("services").size());
    }

    /**
     * Throws ClassCastException if id names a view that is not an EditText.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** The device's media store, which registers the camera's output file. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Nothing is stored, so query and the other data operations return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Native graphics mode lets the Bitmap below be encoded to real JPEG bytes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsEditAndSaveWithCameraPhoto() throws Exception {
        // Registered before ConfigActivity opens so the provider exists for the whole camera flow.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        signedIn();
        ConfigActivity config = open(ConfigActivity.class, new Intent());
        assertEquals("Cliente Teste", text(config, R.id.editNome));
        // Fields are prefilled from the signed-in user and stay disabled until the editar menu
        // item is chosen.
        assertFalse(config.findViewById(R.id.editNome).isEnabled());
        config.onOptionsItemSelected(new RoboMenuItem(R.id.editar));
        assertTrue(config.findViewById(R.id.editNome).isEnabled());
        type(config, R.id.editNome, "Cliente Novo");

        config.findViewById(R.id.imageView4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera).performClick();
        // The camera option starts an activity for result; its EXTRA_OUTPUT Uri is where the test
        // writes an 800x600 JPEG at quality 90 in place of a camera.
        Intent camera = shadowOf(config).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream photo = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // The result carries no data intent, so the photo can only be read from the output file
        // written above.
        shadowOf(config).receiveResult(camera, Activity.RESULT_OK, null);

        config.findViewById(R.id.btnCadastrar).performClick();
        // Finishing the screen marks the save as done; after it the stored user holds the new name
        // and a photo path under the server's ws/foto/ route.
        waitFor(config::isFinishing);
        UserData saved = new LocalDbImplement<UserData>(config).getDefault(UserData.class);
        assertEquals("Cliente Novo", saved.getName());
        assertTrue(saved.getPathUser().startsWith("http://127.0.0.1:8089/ws/foto/"));
        assertEquals("Dados alterados com sucesso!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookAccountKeepsNameAndEmailLocked() throws Exception {
        UserData user = signedIn();
        user.setFacebook(true);
        // RulesTest shows save keeps the first stored user, so the old record is cleared first or
        // the Facebook flag would never be stored.
        new LocalDbImplement<UserData>(org.robolectric.RuntimeEnvironment.getApplication()).clearObject(UserData.class);
        new LocalDbImplement<UserData>(org.robolectric.RuntimeEnvironment.getApplication()).save(user);
        ConfigActivity config = open(ConfigActivity.class, new Intent());
        config.onOptionsItemSelected(new RoboMenuItem(R.id.editar));
        assertFalse(config.findViewById(R.id.editNome).isEnabled());
        assertFalse(config.findViewById(R.id.editEmail).isEnabled());
        assertTrue(config.findViewById(R.id.editCel).isEnabled());
        // For a Facebook account only the phone fields become editable and the password row stays
        // hidden.
        assertEquals(View.INVISIBLE, config.findViewById(R.id.relativeSenha).getVisibility());
    }

    /**
     * Each call opens a new dialog from the password row, fills current, new and confirmation, and
     * presses save.
     */
    private static void passwordDialog(ConfigActivity config, String atual, String nova, String confirma) {
        config.findViewById(R.id.relativeSenha).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editAtual)).setText(atual);
        ((EditText) dialog.findViewById(R.id.editNova)).setText(nova);
        ((EditText) dialog.findViewById(R.id.editConfirm)).setText(confirma);
        dialog.findViewById(R.id.btnSalvar).performClick();
    }

    @Test
    public void passwordChangeNeedsMatchingNewPasswords() throws Exception {
        UserData user = signedIn();
        ConfigActivity config = open(ConfigActivity.class, new Intent());
        passwordDialog(config, "segredo", "nova1", "nova2");
        // After 300 ms and draining the main looper, any answer would have shown a toast; none may
        // appear when the two new passwords differ.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getLatestToast());

        passwordDialog(config, "segredo", "nova1", "nova1");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Senha alterada com sucesso!", ShadowToast.getTextOfLatestToast());
        // Logging in with nova1 succeeding shows the change reached the server, not only the
        // screen.
        JsonObject login = call("ws/cliente/login", java.util.Map.of("email", user.getEmail(), "password", "nova1", "facebook_id", ""));
        assertTrue(login.get("success").getAsBoolean());
        assertNotNull(config);
    }
}
