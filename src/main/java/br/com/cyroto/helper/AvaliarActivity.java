/*
 * Shows the professional loaded from local storage (photo, name and training) with a rating bar,
 * and sends the chosen rating to the server when the button is pressed. onCreate reads the stored
 * HelperData once and keeps only its id in idHelper, which getdata sends with the rating through
 * ApiManager.avaliar. A successful reply clears the stored Validation, HelperData and Servico
 * records and returns to MainActivity. A retry from the callback simply calls getdata again.
 */
package br.com.cyroto.helper;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.HelperData;
import br.com.cyroto.helper.model.LocationUser;
import br.com.cyroto.helper.model.Servico;
import br.com.cyroto.helper.model.Validation;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class AvaliarActivity extends AppCompatActivity {

    private Button btnAvaliar;
    private RatingBar ratingBar;
    private TextView textView15;
    private TextView catogoria;
    private TextView nome;
    private CircleImageView imageView;
    private Toolbar toolbar;
    ApiManager apiManager;
    /**
     * String form of the stored helper's id, filled in onCreate and sent with every rating
     * request.
     */
    String idHelper = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avaliar);
        btnAvaliar = (Button) findViewById(R.id.btnAvaliar);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        textView15 = (TextView) findViewById(R.id.textView15);
        catogoria = (TextView) findViewById(R.id.catogoria);
        nome = (TextView) findViewById(R.id.nome);
        imageView = (CircleImageView) findViewById(R.id.imageView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        apiManager = new ApiManager(this);
        toolbar.setTitle("Avalie o profissional");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);

        // Precondition: a default HelperData and Servico are already stored locally before this
        // screen opens.
        HelperData helperData = new LocalDbImplement<HelperData>(this).getDefault(HelperData.class);
        Servico service = new LocalDbImplement<Servico>(this).getDefault(Servico.class);

        // Dropping Picasso's cached copy first makes a photo that changed under the same path load
        // again instead of showing the old image.
        Picasso.with(getBaseContext()).invalidate(helperData.getPathUser());
        Picasso.with(getBaseContext()).load(helperData.getPathUser()).fit().centerCrop().placeholder(R.drawable.ic_account_circle_yellow).into(imageView);

        nome.setText(helperData.getName());
        catogoria.setText(helperData.getFormacao());

        idHelper = String.valueOf(helperData.getId());

        btnAvaliar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getdata();
            }
        });

    }

    /**
     * The empty body skips the superclass call, so the back key does nothing and the screen is
     * left only through a successful rating.
     */
    @Override
    public void onBackPressed() {

    }

    public void getdata(){
        // Precondition: a LocationUser with numeric latitude and longitude strings is stored,
        // otherwise Double.parseDouble throws before any request is sent.
        LocationUser locationUser = new LocalDbImplement<LocationUser>(this).getDefault(LocationUser.class);

            Location locationA = new Location("");
            locationA.setLatitude(Double.parseDouble(locationUser.getLatitude()));
            locationA.setLongitude(Double.parseDouble(locationUser.getLongitude()));

        // The rating is cast to int, so a half star is truncated, e.g. 3.5 is sent as 3.
        apiManager.avaliar(new CustomCallback<BaseRequest>(this, new CustomCallback.OnResponse<BaseRequest>() {
            @Override
            public void onResponse(BaseRequest response) {
                if (response.isSuccess()){

                    // These three records are cleared before MainActivity starts, so the next
                    // screen no longer finds the rated helper or service stored.
                    new LocalDbImplement<Validation>(AvaliarActivity.this).clearObject(Validation.class);
                    new LocalDbImplement<HelperData>(AvaliarActivity.this).clearObject(HelperData.class);
                    new LocalDbImplement<Servico>(AvaliarActivity.this).clearObject(Servico.class);


                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                    AvaliarActivity.this.finish();
                    Toast.makeText(AvaliarActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AvaliarActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));

                Toast.makeText(AvaliarActivity.this, "Erro!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));

                Toast.makeText(AvaliarActivity.this, "Erro de internet!", Toast.LENGTH_SHORT).show();
                // Each retry reports the network error and resends with the current rating and the
                // same idHelper, as often as the callback asks.
                getdata();
            }
        }),idHelper,(int )ratingBar.getRating());
    }
}
