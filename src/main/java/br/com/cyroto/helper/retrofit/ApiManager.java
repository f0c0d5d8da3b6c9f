/*
 * Builds a Retrofit client over OkHttp and exposes one asynchronous method per backend call. Each
 * method creates a RequestInterfaceUser proxy from this instance's retrofit, gets a fresh Call
 * from it and enqueues that Call, so the reply or error reaches the caller's Callback instead of
 * being returned. A constructor must fill retrofit first. Two constructors build it with
 * three-minute timeouts and a base URL from string resources, and the third takes prebuilt
 * objects. The constructor used therefore decides the host that every relative path is sent to.
 */
package br.com.cyroto.helper.retrofit;

import android.content.Context;

import br.com.cyroto.helper.R;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.model.request.HistoricoRequest;
import br.com.cyroto.helper.model.request.IuguRequest;
import br.com.cyroto.helper.model.request.LoginRequest;
import br.com.cyroto.helper.model.request.LojasRequest;
import br.com.cyroto.helper.model.request.ServiceDataRequest;
import br.com.cyroto.helper.model.request.ServiceRequest;
import br.com.cyroto.helper.model.request.SettingsRequest;
import br.com.cyroto.helper.model.request.StatusRequest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiManager {

    Context         context;
    Retrofit        retrofit;
    OkHttpClient    okHttpClient;

    /**
     * Static and shared by all instances; the one-argument constructor overwrites it with
     * R.string.endpoint, so code that reads it before that constructor has run sees this literal.
     */
    public static String endpoint = "http://api-server.example/ws/";

    /**
     * Points retrofit at the host in R.string.payment_endpoint instead of R.string.endpoint, and
     * does not touch the static endpoint.
     */
    public ApiManager(Context context,Boolean iugu){

        this.context = context;

        // Connect, read and write each get three minutes, so a stalled call can wait that long per
        // phase before the callback receives a timeout failure.
        okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3,TimeUnit.MINUTES)
                .writeTimeout(3,TimeUnit.MINUTES)
                .build();

        Gson gson = new GsonBuilder().create();



        // Retrofit tries converters in the order they were added. Scalars takes only String,
        // primitive and boxed types, so a Call<LoginRequest> falls through to Gson, while
        // ResponseBody is handled by Retrofit's built-in converter before either. The base URL
        // must end in '/', or Retrofit throws here.
        retrofit = new Retrofit.Builder()
                .baseUrl(context.getResources().getString(R.string.payment_endpoint))
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }


    public ApiManager(Context context){

        this.context = context;

        okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3,TimeUnit.MINUTES)
                .writeTimeout(3,TimeUnit.MINUTES)
                .build();

        Gson gson = new GsonBuilder().create();

        // Writes the static field, so every later reader of ApiManager.endpoint sees this value,
        // including code that works with instances built by the other constructors.
        this.endpoint = context.getResources().getString(R.string.endpoint);

        // Same client and converter setup as the payment constructor; only the base URL differs.
        retrofit = new Retrofit.Builder()
                .baseUrl(endpoint)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Nothing is configured here: retrofit must be non-null before any call method runs, or create
     * throws a NullPointerException.
     */
    public ApiManager(Context context,Retrofit retrofit,OkHttpClient okHttpClient){

        this.context        = context;
        this.retrofit       = retrofit;
        this.okHttpClient   = okHttpClient;

    }

    public void login(Callback<LoginRequest> callback,String email, String pass,String facebook){

        // A new proxy is made on every call, which stays cheap because Retrofit caches the parsed
        // method metadata. The Call is also new each time, which matters because a Call can be
        // enqueued only once.
        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<LoginRequest> call = request.login(email, pass, facebook);
        // enqueue returns at once. On Android, Retrofit delivers onResponse or onFailure on the
        // main thread, and an HTTP error status still arrives in onResponse with isSuccessful()
        // false.
        call.enqueue(callback);

    }

    /**
     * idUser goes into the URL path and must be non-null; the three passwords are sent as the form
     * fields password, confirm_password and current_password.
     */
    public void alterarSenha(Callback<BaseRequest> callback, String idUser, String password, String confirm_password,String current_password){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<BaseRequest> call = request.alterarsenha(idUser,password,confirm_password,current_password);
        call.enqueue(callback);

    }

    /**
     * Every entry in params becomes a form field; Retrofit rejects a null map, or a null value in
     * it, with IllegalArgumentException.
     */
    public void config(Callback<SettingsRequest> callback, String idUser, Map<String,String> params){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<SettingsRequest> call = request.config(idUser,params);
        call.enqueue(callback);

    }

    public void cadastro(Callback<LoginRequest> callback, Map<String,String> params){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<LoginRequest> call = request.cadastro(params);
        call.enqueue(callback);

    }

    /**
     * Posts to the same path as cadastro; the two differ only in taking a HashMap or a Map.
     */
    public void cadastroone(Callback<LoginRequest> callback, HashMap<String,String> params){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<LoginRequest> call = request.cadastroone(params);
        call.enqueue(callback);

    }

    public  void device(Callback<BaseRequest> callback, Map<String,String> params){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<BaseRequest> call = request.device(params);
        call.enqueue(callback);
    }

    public void getlojas (Callback<LojasRequest> callback){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<LojasRequest> call = request.getlojas();
        call.enqueue(callback);

    }

    /**
     * The id is URL-encoded into the path, so "12/3" would be sent as "12%2F3".
     */
    public void getHelperData(Callback<ServiceDataRequest> callback,String id){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<ServiceDataRequest> call = request.getHelperData(id);
        call.enqueue(callback);

    }

    /**
     * The Integer id becomes path text through toString, so 42 requests cliente/get/historico/42;
     * a null id is rejected.
     */
    public void getHistorico(Callback<HistoricoRequest> callback, Integer idUser){
        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<HistoricoRequest> call = request.getHistorico(idUser);
        call.enqueue(callback);
    }

    public void getHistoricoResponseBody(Callback<ResponseBody> callback, Integer idUser){
        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<ResponseBody> call = request.getHistoricoResponseBody(idUser);
        call.enqueue(callback);
    }

    public void resetSenha(Callback<BaseRequest> callback, String email){
        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<BaseRequest> call = request.resetSenha(email);
        call.enqueue(callback);
    }

    public void startService(Callback<ServiceRequest> callback, Map<String,String> params){
        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<ServiceRequest> call = request.startService(params);
        call.enqueue(callback);
    }

    /**
     * Posts to payment_token relative to this instance's base URL, so the host depends on which
     * constructor built the instance.
     */
    public void pagamentoIugu(Callback<IuguRequest> callback, Map<String,String> params){
        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<IuguRequest> call = request.pagamentoIugu(params);
        call.enqueue(callback);
    }

    public void efetuarPagamento(Callback<BaseRequest> callback, Map<String,String> params){
        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<BaseRequest> call = request.efetuarPagamento(params);
        call.enqueue(callback);
    }

    /**
     * Sent as a GET with the id URL-encoded into the path; cheguei below works the same way, and
     * both ids must be non-null.
     */
    public void cancelservice(Callback<BaseRequest> callback,String idservicep){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<BaseRequest> call = request.cancelservice(idservicep);
        call.enqueue(callback);

    }

    public void cheguei(Callback<BaseRequest> callback, String idservice){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<BaseRequest> call = request.cheguei(idservice);
        call.enqueue(callback);

    }

    /**
     * idHelper fills the path, and avaliacao is sent as its decimal text, so 5 gives avaliacao=5;
     * a null rating leaves the field out.
     */
    public void avaliar(Callback<BaseRequest> callback, String idHelper, Integer avaliacao){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<BaseRequest> call = request.avaliar(idHelper, avaliacao);
        call.enqueue(callback);

    }

    public  void getDadosService(Callback<StatusRequest> callback,Integer idService){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<StatusRequest> call = request.getDadosService(idService);
        call.enqueue(callback);

    }

    /**
     * Like getDadosService, the Integer id is placed in the path, and only the BaseRequest type is
     * parsed from the reply.
     */
    public void sendPush(Callback<BaseRequest> callback, Integer idService){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<BaseRequest> call = request.sendPush(idService);
        call.enqueue(callback);

    }

    public  void deleteHistorico(Callback<BaseRequest> callback, Integer idService){

        RequestInterfaceUser request = this.retrofit.create(RequestInterfaceUser.class);
        Call<BaseRequest> call = request.deleteHistorico(idService);
        call.enqueue(callback);

    }
}
