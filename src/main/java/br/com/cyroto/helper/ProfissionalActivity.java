/*
 * Shows the helper assigned to the user's active service and moves the screen through the
 * service's stages. onCreate reads the stored Servico and Validation, restores the label and
 * buttons from the Validation flags, and calls getdata. getdata loads the helper's details,
 * resolves the user's address off the main thread and then starts a 15-second status poll. The
 * poll's getStatus, the bus events in onMessageEvent and the arrival button each write the
 * matching Validation flag to storage and update the label, so a later onCreate shows the same
 * stage. A confirmed cancel, or status or event "5", clears the stored service and flags and opens
 * MainActivity.
 */
package br.com.cyroto.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.HelperData;
import br.com.cyroto.helper.model.LocationUser;
import br.com.cyroto.helper.model.Servico;
import br.com.cyroto.helper.model.Validation;
import br.com.cyroto.helper.model.event.MensagemEvent;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.model.request.ServiceDataRequest;
import br.com.cyroto.helper.model.request.StatusRequest;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ProfissionalActivity extends AppCompatActivity {

    private RelativeLayout layoutmain;
    private Button btnChegou;
    private TextView tempogasto;
    private RelativeLayout relativeLayout5;
    private TextView valor;
    private TextView endereco;
    private Button btnMarcas;
    private Button btnAvaliar;
    private Button btnBlog;
    private TextView distancia;
    private TextView catogoria;
    private TextView nome;
    private CircleImageView imageView;
    private RelativeLayout relative;
    private TextView textView12;
    private AppBarLayout appBarLayout;
    private LinearLayout linearbuttons;
    private Toolbar toolbar;
    private Button btnCancel;
    private TextView txtLabel;
    private ImageView imageView5;
    private ImageView imageView12;
    private ImageView imageView11;
    /**
     * The active service read from local storage in onCreate; getdata, canceldata, chegoudata and
     * getStatus all send its id, and the cancel dialog shows its fee.
     */
    Servico service;
    /**
     * Assigned only in getdata's onPostExecute, after the address lookup finishes, so it is null
     * until then; the rating button saves it locally.
     */
    HelperData helperData;
    ApiManager apiManager;

    /**
     * Taken from the launching intent's "serviceid" extra when present, otherwise left as
     * initialised.
     */
    String serviceid = "";

    /**
     * stateactivity is true from onStart until onStop and gates each poll tick; destroyed is set
     * in onDestroy so a late getdata result does not schedule on the cancelled timer.
     */
    boolean stateactivity, destroyed;

    /**
     * One timer per activity instance; its single background thread runs the status poll task,
     * which hands each tick to the main thread.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profissional);

        layoutmain = (RelativeLayout) findViewById(R.id.layoutmain);
        btnChegou = (Button) findViewById(R.id.btnChegou);
        tempogasto = (TextView) findViewById(R.id.tempogasto);
        relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
        valor = (TextView) findViewById(R.id.valor);
        endereco = (TextView) findViewById(R.id.endereco);
        btnMarcas = (Button) findViewById(R.id.btnMarcas);
        btnAvaliar = (Button) findViewById(R.id.btnAvaliar);
        btnBlog = (Button) findViewById(R.id.btnBlog);
        distancia = (TextView) findViewById(R.id.distancia);
        catogoria = (TextView) findViewById(R.id.catogoria);
        nome = (TextView) findViewById(R.id.nome);
        imageView = (CircleImageView) findViewById(R.id.imageView);
        relative = (RelativeLayout) findViewById(R.id.relative);
        // txtLabel shows the current stage; onCreate, chegoudata, onMessageEvent and getStatus
        // rewrite it as the flags change.
        txtLabel = (TextView) findViewById(R.id.textView12);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        linearbuttons = (LinearLayout) findViewById(R.id.linearbuttons);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Profissional localizado");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);

        apiManager = new ApiManager(this);

        // Any exception in this block ends this activity and the ones below it in the task through
        // finishAffinity, for example a stored coordinate that Double.parseDouble inside getdata
        // cannot read.
        try {

                Intent it = getIntent();
                if (it.hasExtra("serviceid")) {
                    serviceid = it.getStringExtra("serviceid");
                }


                // getDefault yields the stored Servico or null; null takes the else branch below.
                service = new LocalDbImplement<Servico>(this).getDefault(Servico.class);

                if (service != null) {
                    // getdata sends service.getId(), so it is called only inside this non-null
                    // branch.
                    getdata();
                    Validation validation = new LocalDbImplement<Validation>(this).getDefault(Validation.class);
                    // First arrival with this service: the flags are rewritten with waiting off
                    // and the service marked active, so a later onCreate takes the else branch
                    // instead. The copy is read before the stored object is cleared, so its other
                    // flags are kept.
                    if (!validation.isServiceActived()) {
                        new LocalDbImplement<Validation>(this).clearObject(Validation.class);
                        validation.setWaitin(false);
                        validation.setServiceActived(true);
                        new LocalDbImplement<Validation>(this).save(validation);
                        btnChegou.setEnabled(true);
                    } else {
                        if (validation.isHelperChegou()) {
                            btnChegou.setEnabled(true);
                            txtLabel.setText("SEU HELPER CHEGOU?");
                        }
                        if (validation.isConfirmChegou()) {
                            btnChegou.setEnabled(true);
                            txtLabel.setText("SERVIÇO EM ANDAMENTO");
                        }
                        if (validation.isFinish()) {
                            txtLabel.setText("SERVIÇO FINALIZADO");
                            linearbuttons.setVisibility(View.GONE);
                            btnAvaliar.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Toast.makeText(this, "Nenhum serviço ativo no momento para o seu usuário!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, MainActivity.class));
                }

                // Tells the server the helper has arrived; chegoudata changes the flags and label
                // only when the server answers success.
                btnChegou.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        chegoudata();
                    }

                });
                btnMarcas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(getBaseContext(), MarcasActivity.class));
                    }

                });
                // The rating button is made visible only in the finished stage, by onCreate,
                // onMessageEvent or getStatus; it stores the helper data loaded by getdata before
                // opening AvaliarActivity.
                btnAvaliar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new LocalDbImplement<HelperData>(ProfissionalActivity.this).save(helperData);
                        Intent it = new Intent(getBaseContext(), AvaliarActivity.class);

                        startActivity(it);
                    }

                });
            }catch(Exception e){
                finishAffinity();
            }




    }


    @Override
    protected void onResume() {

        // Set here as well as in onStart; each poll tick reads this flag on the main thread.
        stateactivity = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The poll ends with the screen, so the timer's thread no longer holds it.
        destroyed = true;
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        stateactivity = true;

        super.onStart();
        // Registered only while started, so bus events posted while the activity is stopped are
        // not delivered to this instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Cleared before unregistering; poll ticks that arrive while stopped skip the status
        // request but the timer keeps running.
        stateactivity = false;
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public  boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profissional, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The cancel item, enabled or disabled by onPrepareOptionsMenu, asks for confirmation
            // and shows the fee from the stored service; only "Sim" sends the cancellation.
            case R.id.cancel:
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
                builder.setTitle("Cancelamento");
                builder.setMessage("O cancelamento do serviço cobrará uma taxa de " + service.getCancel_value());
                builder.setPositiveButton(
                        "Sim",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                canceldata();
                            }
                        });

                builder.setNegativeButton(
                        "Não",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });

                AlertDialog alerta = builder.create();
                alerta.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }




    /**
     * Loads the helper assigned to the stored service and fills the card. The user's stored
     * coordinates give both the distance to the helper and the address text. The address lookup
     * can block, so it runs in an AsyncTask and every view update happens in onPostExecute on the
     * main thread. Success ends by starting the status poll; an error answer or failure only
     * dismisses the dialog and shows a toast, while onRetry calls getdata again.
     */
    public void getdata(){

        final LocationUser locationUser = new LocalDbImplement<LocationUser>(this).getDefault(LocationUser.class);
        final Location userLocation = new Location("");
        userLocation.setLatitude(Double.parseDouble(locationUser.getLatitude()));
        userLocation.setLongitude(Double.parseDouble(locationUser.getLongitude()));

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Carregando dados do Helper...");
        progressDialog.show();

        apiManager.getHelperData(new CustomCallback<ServiceDataRequest>(this, layoutmain, new CustomCallback.OnResponse<ServiceDataRequest>() {
            @Override
            public void onResponse(final ServiceDataRequest response) {

                if(response.isSuccess()) {

                    // doInBackground runs getEndereco off the main thread because both the
                    // platform geocoder and the fallback web request block; onPostExecute then
                    // runs on the main thread with the address text, which is empty when nothing
                    // was found.
                    AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... strings) {
                            return getEndereco(locationUser);
                        }

                        @Override
                        protected void onPostExecute(String address) {
                            super.onPostExecute(address);

                            helperData = response.getHelperData();

                            Location helperLocation = new Location("");
                            // The helper's coordinates also arrive as strings and are parsed the
                            // same way as the user's.
                            helperLocation.setLatitude(Double.parseDouble(helperData.getLatitude()));
                            helperLocation.setLongitude(Double.parseDouble(helperData.getLongitude()));

                            float distanceMeters = userLocation.distanceTo(helperLocation);

                            nome.setText(helperData.getName());
                            catogoria.setText(helperData.getFormacao());
                            endereco.setText(address);
                            // The service value is shown as the stored text, with no formatting.
                            valor.setText(service.getService_value());

                            // distanceTo returns meters; above 999 they are shown as kilometres.
                            // "#.#" keeps at most one decimal and drops a trailing zero: 850.37
                            // gives "850.4 M", 850.0 gives "850 M" and 1288 gives "1.3 Km".
                            if(distanceMeters > 999)
                                distancia.setText(new DecimalFormat("#.#").format(distanceMeters / 1000) + " Km");
                            else
                                distancia.setText(new DecimalFormat("#.#").format(distanceMeters) + " M");

                            // Dropping the cached image for this path makes Picasso fetch the
                            // current photo instead of a cached copy; the placeholder shows until
                            // the load completes.
                            Picasso.with(getBaseContext()).invalidate(helperData.getPathUser());
                            Picasso.with(getBaseContext())
                                    .load(helperData.getPathUser())
                                    .fit()
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_account_circle_yellow)
                                    .into(imageView);

                            progressDialog.dismiss();

                            // A load that ends after onDestroy starts no poll: the timer is
                            // cancelled there.
                            if (destroyed) {
                                return;
                            }

                            // Poll the service status every 15 seconds while the activity is visible
                            timer.scheduleAtFixedRate(new TimerTask(){
                                @Override
                                public void run(){
                                    // The task runs on the timer's thread; posting to the UI
                                    // thread lets the check and getStatus touch views, and
                                    // isFinishing stops requests once the activity is closing even
                                    // while the timer still fires.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if(!isFinishing() && stateactivity){

                                                ProfissionalActivity.this.getStatus();

                                            }

                                        }
                                    });
                                }
                            },0,15000);

                        }
                    };

                    task.execute();


                }else{
                    progressDialog.dismiss();
                    Toast.makeText(ProfissionalActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
                progressDialog.dismiss();
                Toast.makeText(ProfissionalActivity.this, "Erro!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
                progressDialog.dismiss();
                Toast.makeText(ProfissionalActivity.this, "Erro de internet!", Toast.LENGTH_SHORT).show();

                // Retrying restarts the whole load, rereading the stored location and showing a
                // new progress dialog; the previous one was dismissed just above.
                getdata();
            }
        }), String.valueOf(service.getId()));
    }

    /**
     * Asks the server to cancel the stored service. On success the stored service and flags are
     * cleared, so a later onCreate finds no service, and MainActivity is opened. An error answer
     * only shows its message, and onRetry sends the request again.
     */
    public void canceldata(){

        final LocationUser locationUser = new LocalDbImplement<LocationUser>(this).getDefault(LocationUser.class);
        final Location userLocation = new Location("");
        userLocation.setLatitude(Double.parseDouble(locationUser.getLatitude()));
        userLocation.setLongitude(Double.parseDouble(locationUser.getLongitude()));



        apiManager.cancelservice(new CustomCallback<BaseRequest>(this, layoutmain, new CustomCallback.OnResponse<BaseRequest>() {
            @Override
            public void onResponse(final BaseRequest response) {

                if (response.isSuccess()) {
                    new LocalDbImplement<Servico>(ProfissionalActivity.this).clearObject(Servico.class);
                    new LocalDbImplement<Validation>(ProfissionalActivity.this).clearObject(Validation.class);
                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                } else {
                    Toast.makeText(ProfissionalActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
                Toast.makeText(ProfissionalActivity.this, "Erro!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
                Toast.makeText(ProfissionalActivity.this, "Erro de internet!", Toast.LENGTH_SHORT).show();

                canceldata();
            }
        }), String.valueOf(service.getId()));
    }
    /**
     * Confirms to the server that the helper arrived. On success it sets confirmChegou, the same
     * change as poll status "3", so a restart shows "SERVIÇO EM ANDAMENTO"; an error answer only
     * shows its message, and onRetry resends.
     */
    public void chegoudata(){
        final LocationUser locationUser = new LocalDbImplement<LocationUser>(this).getDefault(LocationUser.class);
        final Location userLocation = new Location("");
        userLocation.setLatitude(Double.parseDouble(locationUser.getLatitude()));
        userLocation.setLongitude(Double.parseDouble(locationUser.getLongitude()));

        apiManager.cheguei(new CustomCallback<BaseRequest>(this, layoutmain, new CustomCallback.OnResponse<BaseRequest>() {
            @Override
            public void onResponse(final BaseRequest response) {

                if (response.isSuccess()) {
                    Validation validation = new LocalDbImplement<Validation>(ProfissionalActivity.this).getDefault(Validation.class);
                    new LocalDbImplement<Validation>(ProfissionalActivity.this).clearObject(Validation.class);
                    validation.setConfirmChegou(true);
                    new LocalDbImplement<Validation>(ProfissionalActivity.this).save(validation);
                    btnChegou.setEnabled(true);
                    txtLabel.setText("SERVIÇO EM ANDAMENTO");

                } else {
                    Toast.makeText(ProfissionalActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("errorChegou", String.valueOf(t.getMessage()));
                Toast.makeText(ProfissionalActivity.this, "Erro!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
                Toast.makeText(ProfissionalActivity.this, "Erro de internet!", Toast.LENGTH_SHORT).show();

                chegoudata();
            }
        }), String.valueOf(service.getId()));
    }

    /**
     * Turns the user's stored coordinates into one line of address text, or returns an empty
     * string when nothing is found. The platform geocoder is tried first, and only an IOException
     * from it leads to the web geocoding request. Out-of-range coordinates make getFromLocation
     * throw IllegalArgumentException, and a coordinate that is not a number throws
     * NumberFormatException, a subclass of it; both are logged and give the empty string. The
     * method blocks, so callers run it off the main thread.
     */
    public String getEndereco(LocationUser locationUser) {

        List<Address> listEnderecos;
        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());

        String endereco = "";
        try {
            // maxResults is 1, so at most the best match is used.
            listEnderecos = geocoder.getFromLocation(
                    Double.parseDouble(locationUser.getLatitude()),
                    Double.parseDouble(locationUser.getLongitude()), 1);

            if(listEnderecos != null && listEnderecos.size() > 0){
                Address address = listEnderecos.get(0);

                // getMaxAddressLineIndex is -1 when the address has no lines, so the loop does not
                // run and the text stays empty.
                int tam = address.getMaxAddressLineIndex();

                // Lines are joined with ", " and nothing after the last: lines "Rua A, 10" and
                // "Centro" give "Rua A, 10, Centro".
                for(int i = 0; i <= tam; i++){
                    endereco += address.getAddressLine(i);
                    endereco += i < tam ? ", " : "";
                }
            }

        }catch(IOException ex){
            ex.printStackTrace();

            // Fall back to the Google geocoding web service when the platform geocoder fails
            try{
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + locationUser.getLatitude() + "," + locationUser.getLongitude();
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, future, future);
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                RequestQueue queue = Volley.newRequestQueue(getBaseContext());
                queue.add(request);

                // Blocks this worker thread until Volley completes the request or gives up: a
                // 20000 ms timeout with one retry. The queue's threads stop after that.
                JSONObject response;
                try {
                    // future.get waits on this thread while Volley delivers the result on the main
                    // thread, so calling getEndereco from the main thread would never return.
                    response = future.get();
                } finally {
                    queue.stop();
                }
                // Any status other than "OK" keeps the empty string; a missing key or an empty
                // results array throws JSONException, which is caught below with the same result.
                if ("OK".equalsIgnoreCase(response.getString("status"))) {
                    JSONObject result = response.getJSONArray("results").getJSONObject(0);

                    endereco = result.getString("formatted_address");
                }
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }catch (IllegalArgumentException ex){
            ex.printStackTrace();
        }

        return endereco;
    }

    /**
     * Without the super call the back key neither closes this screen nor returns to the previous
     * one.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Runs when the menu is built and after each invalidateOptionsMenu: cancelling is enabled only
     * while none of helperChegou, confirmChegou and finish is set.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.cancel);
        Validation validation = new LocalDbImplement<Validation>(this).getDefault(Validation.class);
        if(!validation.isHelperChegou() && !validation.isConfirmChegou() && !validation.isFinish()) {
            item.setEnabled(true);
        }else{
            item.setEnabled(false);
        }
        return true;
    }

    /**
     * Receives bus messages on the main thread while registered. Types "3" and "4" make the same
     * flag and view changes as poll statuses "2" and "4", and "5" clears the stored service as
     * status "5" does; other types are ignored, and the comparison ignores case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MensagemEvent event) {
        if(event.getType().equalsIgnoreCase("3") ){
            Validation validation = new LocalDbImplement<Validation>(this).getDefault(Validation.class);
            new LocalDbImplement<Validation>(this).clearObject(Validation.class);
            validation.setHelperChegou(true);
            new LocalDbImplement<Validation>(this).save(validation);
            // Rebuilding the menu reruns onPrepareOptionsMenu, which now disables cancel because
            // helperChegou is set.
            invalidateOptionsMenu();
            btnChegou.setEnabled(true);
            txtLabel.setText("SEU HELPER CHEGOU?");
        }else if(event.getType().equalsIgnoreCase("4") ){
            Validation validation = new LocalDbImplement<Validation>(this).getDefault(Validation.class);
            new LocalDbImplement<Validation>(this).clearObject(Validation.class);
            validation.setFinish(true);
            new LocalDbImplement<Validation>(this).save(validation);
            txtLabel.setText("SERVIÇO FINALIZADO");
            linearbuttons.setVisibility(View.GONE);
            btnAvaliar.setVisibility(View.VISIBLE);

        }else if (event.getType().equalsIgnoreCase("5")){
            Toast.makeText(ProfissionalActivity.this, "Serviço cancelado pelo Helper.", Toast.LENGTH_SHORT).show();
            new LocalDbImplement<Validation>(ProfissionalActivity.this).clearObject(Validation.class);
            new LocalDbImplement<Servico>(ProfissionalActivity.this).clearObject(Servico.class);
            startActivity(new Intent(getBaseContext(),MainActivity.class));

        }
    }

    /**
     * Reads the service's current status once; the poll calls it on every tick. Each known status
     * writes the matching flag to storage and updates the views, so the stage survives a restart;
     * an unknown status changes nothing. Status "1" only enables the arrival button.
     */
    public void getStatus(){
        // A plain Retrofit Callback rather than CustomCallback, so there is no retry here and a
        // failure is ignored. Android delivers these callbacks on the main thread.
        apiManager.getDadosService(new Callback<StatusRequest>() {

            @Override
            public void onResponse(Call<StatusRequest> call, Response<StatusRequest> response) {

                // An HTTP error answer has no body and is handled as a failed request.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A body with success false shows its message and leaves the flags untouched.
                if (response.body().isSuccess()) {
                    String status = response.body().getStatus();


                        if (status.equalsIgnoreCase("1")) {
                            btnChegou.setEnabled(true);


                        }else
                            if (status.equalsIgnoreCase("2")) {
                                // Each update reads the stored flags, clears the stored object and
                                // saves the changed copy, so the flags it does not touch are kept.
                                Validation validation = new LocalDbImplement<Validation>(ProfissionalActivity.this).getDefault(Validation.class);
                                new LocalDbImplement<Validation>(ProfissionalActivity.this).clearObject(Validation.class);
                                validation.setHelperChegou(true);
                                new LocalDbImplement<Validation>(ProfissionalActivity.this).save(validation);
                                // Rebuilding the menu disables cancel, since onPrepareOptionsMenu
                                // now sees helperChegou set.
                                invalidateOptionsMenu();
                                btnChegou.setEnabled(true);
                                txtLabel.setText("SEU HELPER CHEGOU?");
                            }else
                                if (status.equalsIgnoreCase("3")) {

                                    Validation validation = new LocalDbImplement<Validation>(ProfissionalActivity.this).getDefault(Validation.class);
                                    new LocalDbImplement<Validation>(ProfissionalActivity.this).clearObject(Validation.class);
                                    validation.setConfirmChegou(true);
                                    new LocalDbImplement<Validation>(ProfissionalActivity.this).save(validation);
                                    btnChegou.setEnabled(true);
                                    txtLabel.setText("SERVIÇO EM ANDAMENTO");
                                }else
                                    if (status.equalsIgnoreCase("4")) {
                                        Validation validation = new LocalDbImplement<Validation>(ProfissionalActivity.this).getDefault(Validation.class);
                                        new LocalDbImplement<Validation>(ProfissionalActivity.this).clearObject(Validation.class);
                                        validation.setFinish(true);
                                        new LocalDbImplement<Validation>(ProfissionalActivity.this).save(validation);
                                        txtLabel.setText("SERVIÇO FINALIZADO");
                                        linearbuttons.setVisibility(View.GONE);
                                        btnAvaliar.setVisibility(View.VISIBLE);

                                    }
                                    else
                                        if (status.equalsIgnoreCase("5")){
                                            Toast.makeText(ProfissionalActivity.this, "Serviço cancelado pelo Helper.", Toast.LENGTH_SHORT).show();
                                            new LocalDbImplement<Validation>(ProfissionalActivity.this).clearObject(Validation.class);
                                            new LocalDbImplement<Servico>(ProfissionalActivity.this).clearObject(Servico.class);
                                            // Both stored objects are cleared before MainActivity
                                            // opens, so the next onCreate finds no service and
                                            // shows the no-service toast.
                                            startActivity(new Intent(getBaseContext(),MainActivity.class));

                                        }
                }else{
                    Toast.makeText(ProfissionalActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onFailure(Call<StatusRequest> call, Throwable t) {

            }
        },service.getId());

    }
}
