/*
 * Shows a map, reads the device's last known location through a Google API client, turns it into
 * street, number, neighbourhood and city fields, and lets the user correct them before a
 * LocationUser is saved and DetalhesActivity opens. Control runs in a fixed order: onCreate shows
 * the progress dialog and asks for the map, onMapReady stores the map and connects the client, and
 * onConnected checks permission, reads lastLocation, centres the camera and starts getEndereco,
 * whose background task fills the fields and dismisses the dialog. The user can instead search a
 * typed address with getEnderecoBuscar or receive coordinates in onActivityResult. Either path
 * sets locationEdit, which the Next button prefers over lastLocation. The fields mMap,
 * lastLocation, locationEdit, pin, dialog and error are shared by all of these callbacks.
 */
package br.com.cyroto.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.LocationUser;
import br.com.cyroto.helper.model.util.Shake;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as the map callback and as both connection listeners of the Google
 * API client, so every location event lands in this class.
 */
public class MylocationActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
     * other request code are ignored there.
     */
    public static final int REQUEST_PERMISSIONS_CODE = 128;
    Button btnNext;
    private Button btnBuscar;
    EditText  editNumber, editEndereco, editCidade, editComplemento, editBairro;
    TextView txtAddress;
    private ScrollView scrollView5;
    private Toolbar toolbar;
    private TextView textView16;
    private TextView textView14;
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until onConnected obtains a fix; read by getEndereco, by the Next button when
     * locationEdit is null, and by the network fallback of getEnderecoBuscar.
     */
    Location lastLocation;
    /**
     * locationEdit is set by onActivityResult and by a successful address search; when it is
     * non-null, Next saves its coordinates instead of lastLocation's.
     */
    LatLng pin, locationEdit;
    ProgressDialog dialog;
    RelativeLayout relativeAddress;

    /**
     * Holds a short reason written by the geocoding paths when a lookup fails; each new failure
     * overwrites the previous text.
     */
    String error = "";


    /**
     * Request code that onActivityResult matches before reading the Latitude and Longitude extras.
     */
    public static int ACTIVITYCODE = 999;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylocation);
        this.scrollView5 = (ScrollView) findViewById(R.id.scrollView5);

        this.btnBuscar = (Button) findViewById(R.id.btnBuscar);

        this.textView16 = (TextView) findViewById(R.id.textView16);
        this.textView14 = (TextView) findViewById(R.id.textView14);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Keeps the soft keyboard closed when the screen opens, so the map and dialog are not
        // covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        editCidade = (EditText) findViewById(R.id.editText6);
        editBairro = (EditText) findViewById(R.id.editBairro);
        editComplemento = (EditText) findViewById(R.id.editComplemento);
        editNumber = (EditText) findViewById(R.id.editNumber);
        editEndereco = (EditText) findViewById(R.id.editEndereco);
        txtAddress = (TextView) findViewById(R.id.txtEndereco);



        btnNext = (Button) findViewById(R.id.btnNext);


        // Created here so every later callback that dismisses it finds an instance.
        dialog = new ProgressDialog(MylocationActivity.this);
        dialog.setMessage("Carregando sua localização");


        // This dialog is dismissed when getEndereco finishes, when the Google API client is
        // suspended or fails to connect, or before the screen closes without a location.
        dialog.show();

        // Kept final so the Next listener can read idArea and nomeService from the intent that
        // opened this screen.
        final Intent it = getIntent();


        toolbar.setTitle("Sua localização");
        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));
        setSupportActionBar(toolbar);

        // The four checks run in order street, number, neighbourhood, city, and the first one that
        // fails stops the chain; complemento is never checked.
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Shake shake = new Shake(MylocationActivity.this.getBaseContext());
                if (shake.verifyField(editEndereco)) {
                    if (shake.verifyField(editNumber)) {
                        if (shake.verifyField(editBairro)) {
                            if (shake.verifyField(editCidade)) {

                                // The lookup blocks, so it runs off the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getEnderecoBuscar();
                                    }
                                }).start();

                            }
                        }
                    }
                }
            }
        });

        // Uses the same four checks as the search button, so complemento stays optional here as
        // well.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shake shake = new Shake(MylocationActivity.this.getBaseContext());
                if (shake.verifyField(editEndereco)) {
                    if (shake.verifyField(editNumber)) {
                        if (shake.verifyField(editBairro)) {
                            if (shake.verifyField(editCidade)) {



                                String idArea = it.getStringExtra("idArea");
                                String nomeService = it.getStringExtra("nomeService");

                                LocationUser locationUser = new LocationUser();

                                locationUser.setEndereco(editEndereco.getText().toString());
                                locationUser.setBairro(editBairro.getText().toString());
                                locationUser.setCidade(editCidade.getText().toString());
                                locationUser.setComplemento(editComplemento.getText().toString());
                                locationUser.setNumero(editNumber.getText().toString());

                                // The same idArea extra is stored both as the service category and
                                // as the area id.
                                locationUser.setCategoria_servico(idArea);
                                locationUser.setId_Area(idArea);
                                locationUser.setNome_Area(nomeService);

                                // Coordinates are stored as strings, for example a latitude of
                                // -23.5 becomes "-23.5".
                                if (locationEdit != null) {
                                    locationUser.setLongitude(String.valueOf(locationEdit.longitude));
                                    locationUser.setLatitude(String.valueOf(locationEdit.latitude));
                                } else {
                                    // This branch reads lastLocation, which stays null until
                                    // onConnected obtains a fix.
                                    locationUser.setLongitude(String.valueOf(lastLocation.getLongitude()));
                                    locationUser.setLatitude(String.valueOf(lastLocation.getLatitude()));
                                }


                                // This local it shadows the captured intent; the extras were
                                // already read above, so they come from the starting intent.
                                Intent it = new Intent(MylocationActivity.this, DetalhesActivity.class);

                                // The location is written to the local store before the next
                                // screen starts and is also passed along as the "object" extra.
                                LocalDbImplement<LocationUser> localDb = new LocalDbImplement<>(MylocationActivity.this);
                                localDb.save(locationUser);
                                it.putExtra("object", locationUser);

                                startActivity(it);

                            }
                        }
                    }

                }

            }
        });

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later and only then builds the API client, so no location work starts
        // before mMap is set.
        mapFragment.getMapAsync(this);

    }

    //Cria a instancia do Google API Client
    private synchronized void callConnection() {
        Log.i("LOG", "LastLocationActivity.callConnection()");
        // The client is built with only the location API, and this activity receives both its
        // success and its failure callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(getBaseContext())
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // connect returns at once; the outcome arrives later in onConnected, onConnectionSuspended
        // or onConnectionFailed.
        mGoogleApiClient.connect();
    }


    //Chamado quando conseguiu conectar
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        //Validacao para as permissoaes do maps, a android pede hoje em dia
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When permission is requested here, lastLocation is not fetched in this call; the
            // answer comes to onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so the method returns without a location and waits
                // for the user's answer.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSIONS_CODE
                );
                return;
            } else {
                // getLastLocation gives null when no fix is cached, which the check below handles.
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        } else {
            // Before Android M, permissions are granted at install time, so the location is read
            // without a runtime check.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        //Verificacao se o lastLocation veio com null
        if (lastLocation != null) {
            LatLng location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            // Turning on the my-location layer happens only after permission is granted or on
            // older systems, which it requires.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Zoom level 17 shows roughly street level around the device.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17));


            // The background task reads lastLocation, which the null check above guarantees is set
            // at this point.
            getEndereco();

        } else {

            Toast.makeText(this, "Sua localização não foi encontrada. Habilite sua localização!", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            // Closing the screen here means the user cannot continue without a location.
            finish();
        }


    }

    // A granted permission reads the location again; a refused one leaves as a missing location
    // does.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made in onConnected is handled; grantResults can be empty when the
        // request is interrupted.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Passing null is enough because onConnected never reads its bundle; the whole
                // permission and location path runs again.
                onConnected(null);
            } else {
                Toast.makeText(this, "Sua localização não foi encontrada. Habilite sua localização!", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The client is let go with the screen.
        if (mGoogleApiClient != null) {
            // The client exists only after onMapReady, hence the null check.
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    //Chamado quando a conexao e suspendida
    @Override
    public void onConnectionSuspended(int i) {

        // Only the dialog is dismissed; the screen stays open with whatever fields are filled.
        dialog.dismiss();
    }

    //Chamado quando nao conseguir conectar com google api client
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        // A failed connection leaves the fields empty but lets the user type and search an
        // address.
        dialog.dismiss();

    }

    //Chamado quando o mapa estiver pronto para uso
    @Override
    public void onMapReady(GoogleMap googleMap) {

        //this.mMap é a instancia do google map.
        this.mMap = googleMap;

        // Connecting only after the map is stored ensures mMap is non-null when onConnected moves
        // the camera.
        callConnection();
    }


    /**
     * Reverse-geocodes lastLocation on a background thread, falling back to the Geocoding web
     * service when the Geocoder throws IOException; onPostExecute then fills the fields on the UI
     * thread.
     */
    public void getEndereco() {
        AsyncTask<String, String, String> tarefa = new AsyncTask<String, String, String>() {

            // Set only when the platform Geocoder finds a match; onPostExecute uses it to choose
            // between structured fields and splitting the returned string.
            Address address;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected String doInBackground(String... params) {

                Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                int tam = 0;
                String resultAddress = "";
                try {

                    // At most one result is requested; the Geocoder call blocks, which is allowed
                    // in doInBackground.
                    List<Address> listAddresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                    if (null != listAddresses && listAddresses.size() > 0) {
                        address = listAddresses.get(0);

                        // getMaxAddressLineIndex gives the index of the last line, and the loop
                        // joins indexes 0 to tam-1 with ", "; for tam 2 the result is "line0,
                        // line1", and for tam 0 it stays empty.
                        tam = address.getMaxAddressLineIndex();

                        for (int i = 0; i < tam; i++) {
                            resultAddress += address.getAddressLine(i);
                            resultAddress += (i < tam - 1) ? ", " : "";

                        }
                    }

                } catch (IOException e) {
                    // An IOException from the Geocoder switches to an HTTP request for the same
                    // coordinates.
                    e.printStackTrace();
                    try {

                        // The future serves as both the success and the error listener, so get()
                        // blocks until a response or an error arrives.
                        RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();
                        String URL_BASE = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
                        String URL_API = URL_BASE + String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude());

                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_API, futureRequest, futureRequest);
                        int socketTimeout = 20000; // tempo maximo de espera de resposta
                        // Each attempt waits up to 20 seconds, and one retry is allowed.
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

                        request.setRetryPolicy(policy);

                        // A new queue is created and started for this single request and stopped
                        // in the finally block below.
                        RequestQueue queue = Volley.newRequestQueue(getBaseContext());
                        queue.add(request);

                        // The queue's threads stop once the request is answered or fails.
                        JSONObject result;
                        try {
                            result = futureRequest.get();
                        } finally {
                            queue.stop();
                        }


                        // Only status "OK" is accepted, and the first result's formatted_address
                        // becomes the address string; an empty results array throws and lands in
                        // the catch below.
                        if ("OK".equalsIgnoreCase(result.getString("status"))) {
                            resultAddress = result.getJSONArray("results").getJSONObject(0).getString("formatted_address");

                        } else {
                            error = "parse error";

                        }


                    } catch (Exception e1) {
                        e1.printStackTrace();
                        error = "Network problem";
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    error = "Illegal arguments";
                }
                // An empty string is returned when neither lookup produced an address.
                return resultAddress;
            }

            @Override
            protected void onPostExecute(String address_out) {
                super.onPostExecute(address_out);


                // A fallback string such as "Rua A, 123 - Centro, Cidade" splits into "Rua A", "
                // 123 - Centro" and " Cidade"; an empty string gives a single empty part.
                String[] separated = address_out.split(",");





                // A Geocoder match fills the fields from structured parts; otherwise the
                // comma-separated string is used.
                if (address != null) {

                    verifyAddres(address);
                    dialog.dismiss();

                } else {

                    // Each part has its own try block, so a missing part shows a toast and
                    // finishes the screen while the following steps still run.
                    try {
                        editEndereco.setText(separated[0]);
                    } catch (Exception e) {
                        Toast.makeText(MylocationActivity.this, "Habilite sua localização!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    String[] separatedNum;
                    try {
                        // The second part splits on "-": " 123 - Centro" gives " 123 " as the
                        // number and " Centro" as the neighbourhood.
                        separatedNum = separated[1].split("-");

                    } catch (Exception e) {
                        // An empty array keeps the variable assigned, so the next two steps fail
                        // into their own catch blocks.
                        separatedNum = new String[0];
                        Toast.makeText(MylocationActivity.this, "Habilite sua localização!", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    try {
                        editNumber.setText(separatedNum[0]);
                    } catch (Exception e) {
                        Toast.makeText(MylocationActivity.this, "Habilite sua localização!", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    try {
                        editBairro.setText(separatedNum[1]);
                    } catch (Exception e) {
                        Toast.makeText(MylocationActivity.this, "Habilite sua localização!", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    try {
                        editCidade.setText(separated[2]);
                    } catch (Exception e) {
                        Toast.makeText(MylocationActivity.this, "Habilite sua localização!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // The dialog is dismissed whether or not every part was found.
                    dialog.dismiss();
                }


            }
        };

        // The task runs once per call; a new task is created on each call to getEndereco.
        tarefa.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the localizar item handled below.
        getMenuInflater().inflate(R.menu.menu_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean resultado;

        int id = item.getItemId();

        // The home id does not match localizar, so after onBackPressed it also reaches
        // super.onOptionsItemSelected.
        if(id == android.R.id.home){
            onBackPressed();
        }

        // Enables the search button and the street, neighbourhood and city fields, and disables
        // Next until a search succeeds and enables it again.
        if (id == R.id.localizar) {
            btnBuscar.setEnabled(true);
            btnNext.setEnabled(false);
            editEndereco.setEnabled(true);
            editBairro.setEnabled(true);
            editCidade.setEnabled(true);

            resultado = true;
        } else {
            resultado = super.onOptionsItemSelected(item);
        }

        return resultado;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for ACTIVITYCODE are read here; anything else goes to the superclass.
        if (requestCode == ACTIVITYCODE) {
            // Only a result code of 0 with data is accepted; any other code shows an error toast.
            if (resultCode == 0) {
                if (data != null) {
                    String latitude = data.getStringExtra("Latitude");
                    String longitude = data.getStringExtra("Longitude");


                    // A missing or non-numeric extra makes parseDouble throw here.
                    locationEdit = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));


                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mMap.addMarker(new MarkerOptions().position(locationEdit).title("Local do seu chamado"));
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationEdit, 17));
                    // This reverse lookup runs on the UI thread and blocks it until the Geocoder
                    // returns.
                    Address address = getEnderecoReverse(locationEdit);
                    // The fields are refilled from the new point, but Next is not enabled on this
                    // path.
                    verifyAddres(address);


                }
            } else {
                Toast.makeText(this, "Erro ao localizar.", Toast.LENGTH_SHORT).show();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Each field is set in its own try block; on an exception, including a null address, street
     * and number get a single space while neighbourhood and city are left editable.
     */
    public void verifyAddres(Address address){


        try {
            editEndereco.setText(address.getThoroughfare());
        } catch (Exception e) {
            editEndereco.setText(" ");
        }
        try {
            editNumber.setText(address.getFeatureName());
        } catch (Exception e) {
            editNumber.setText(" ");
        }
        try {
            editBairro.setText(address.getSubLocality());
        } catch (Exception e) {
            editBairro.setEnabled(true);
        }
        try {
            editCidade.setText(address.getLocality());
        } catch (Exception e) {
            editCidade.setEnabled(true);
        }


    }
    /**
     * Returns the first Geocoder match, or an empty Address with a null locale when none is found;
     * on IOException it finishes the screen and still returns that empty Address.
     */
    public Address getEnderecoReverse(LatLng local) {

        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
        int tam = 0;
        String resultAddress = "";
        Address address = new Address(null);

        try {

            List<Address> listAddresses = geocoder.getFromLocation(local.latitude, local.longitude, 1);
            if (null != listAddresses && listAddresses.size() > 0) {
                address = listAddresses.get(0);

                tam = address.getMaxAddressLineIndex();

                for (int i = 0; i < tam; i++) {
                    resultAddress += address.getAddressLine(i);
                    resultAddress += (i < tam - 1) ? ", " : "";

                }
            }

        } catch (IOException e) {

            // finish only schedules closing, so the toast after it is still shown.
            finish();
            Toast.makeText(this, "Sua localização parece estar desativada.", Toast.LENGTH_SHORT).show();


        }
        return address;

    }
    /**
     * Forward-geocodes the typed fields as "street,number neighbourhood city", for example "Rua
     * A,123 Centro Cidade". On a match it sets pin and locationEdit, shows the marker and enables
     * Next, on the UI thread. The button listener calls it on a worker thread and ignores the
     * return value.
     */
    public String getEnderecoBuscar() {
        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
        int tam = 0;
        String resultAddress = "";

        String endereco = editEndereco.getText().toString() + "," + editNumber.getText().toString() + " " + editBairro.getText().toString() + " " + editCidade.getText().toString();

        try {
            // getFromLocationName blocks, which is why the search button calls this on a worker
            // thread.
            List<Address> listAddresses = geocoder.getFromLocationName(endereco, 1);
            if (null != listAddresses && listAddresses.size() > 0) {
                final Address address = listAddresses.get(0);


                tam = address.getMaxAddressLineIndex();

                for (int i = 0; i < tam; i++) {
                    resultAddress += address.getAddressLine(i);
                    resultAddress += (i < tam - 1) ? ", " : "";

                }

                // Map and view changes must happen on the UI thread, so they are posted there from
                // the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeKeyboard(MylocationActivity.this);
                        // An exception while placing the marker shows an error, and Next keeps its
                        // previous enabled state.
                        try {
                            pin = new LatLng(address.getLatitude(), address.getLongitude());


                            // locationEdit gets its own copy of pin's coordinates and is what the
                            // Next button saves.
                            locationEdit = new LatLng(pin.latitude, pin.longitude);


                            mMap.addMarker(new MarkerOptions().position(pin).title("Endereço do seu chamado"));
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pin, 17));

                            verifyAddres(address);

                            // Next becomes usable only after a search places a marker.
                            btnNext.setEnabled(true);

                        }catch (Exception e){
                            Toast.makeText(MylocationActivity.this, "Erro ao localizar.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

        } catch (IOException e) {
            e.printStackTrace();
            // This fallback queries by lastLocation's coordinates, not by the typed address. It
            // waits on futureRequest.get() in the calling worker thread.
            try {

                // As in getEndereco, the blocking get() runs on the worker thread that the search
                // button started.
                RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();
                String URL_BASE = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
                String URL_API = URL_BASE + String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude());

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_API, futureRequest, futureRequest);
                int socketTimeout = 20000; // tempo maximo de espera de resposta
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

                request.setRetryPolicy(policy);

                RequestQueue queue = Volley.newRequestQueue(getBaseContext());
                queue.add(request);

                JSONObject result;
                try {
                    result = futureRequest.get();
                } finally {
                    queue.stop();
                }


                // Only status "OK" yields the first result's formatted_address; any other status
                // records a parse error.
                if ("OK".equalsIgnoreCase(result.getString("status"))) {

                    JSONArray jsonArray = result.getJSONArray("results");

                    resultAddress = jsonArray.getJSONObject(0).getString("formatted_address");


                } else {
                    error = "parse error";

                }


            } catch (Exception e1) {
                e1.printStackTrace();
                error = "Network problem";
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            error = "Illegal arguments";
        }
        // Returns the joined address lines, the fallback formatted address, or an empty string
        // when nothing matched.
        return resultAddress;

    }


    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * from.
     */
    public static void closeKeyboard(Activity c) {
        View view = c.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) c.getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }
}
