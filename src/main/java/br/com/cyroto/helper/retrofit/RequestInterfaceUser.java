/*
 * Declares the backend endpoints as a Retrofit service interface. Each method's annotations give
 * the HTTP verb, a path relative to the base URL and where each argument goes, and its Call type
 * decides how the reply is converted. ApiManager creates proxies of this interface and enqueues
 * the calls. @FormUrlEncoded methods send their @Field and @FieldMap values as an
 * application/x-www-form-urlencoded body. @Path values are URL-encoded into the path and may not
 * be null.
 */
package br.com.cyroto.helper.retrofit;

import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.model.request.HistoricoRequest;
import br.com.cyroto.helper.model.request.IuguRequest;
import br.com.cyroto.helper.model.request.LoginRequest;
import br.com.cyroto.helper.model.request.LojasRequest;
import br.com.cyroto.helper.model.request.ServiceDataRequest;
import br.com.cyroto.helper.model.request.ServiceRequest;
import br.com.cyroto.helper.model.request.SettingsRequest;
import br.com.cyroto.helper.model.request.StatusRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RequestInterfaceUser {

    @FormUrlEncoded
    @POST("cliente/login")
    Call<LoginRequest> login(@Field("email") String email, @Field("password") String password,@Field("facebook_id") String facebook_id);

    /**
     * mudarsenha posts to the same path with the same password and confirm_password fields, but
     * without current_password.
     */
    @FormUrlEncoded
    @POST("cliente/set/password/{idUser}")
    Call<BaseRequest> alterarsenha(@Path("idUser") String idUser,@Field("password") String password,@Field("confirm_password") String password_confirm,@Field("current_password") String current_password);

    @FormUrlEncoded
    @POST("cliente/set/user/{id}")
    Call<SettingsRequest> config(@Path("id") String id, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("cliente/cadastro")
    Call<LoginRequest> cadastro(@FieldMap Map<String, String> params);

    /**
     * Same path as cadastro; Retrofit accepts the HashMap type here because it is assignable to
     * Map.
     */
    @FormUrlEncoded
    @POST("cliente/cadastro")
    Call<LoginRequest> cadastroone(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("put/device")
    Call<BaseRequest> device(@FieldMap Map<String,String> params);

    @GET("cliente/lista/lojas")
    Call<LojasRequest> getlojas();

    @GET("cliente/set/service/cancel/{idservico}")
    Call<BaseRequest> cancelservice(@Path("idservico") String idservico);

    @GET("cliente/set/chegou/{idservico}")
    Call<BaseRequest> cheguei(@Path("idservico") String idservico);

    /**
     * Posts to the same path as alterarsenha but sends only the new password and its confirmation.
     */
    @FormUrlEncoded
    @POST("cliente/set/password/{idUser}")
    Call<BaseRequest> mudarsenha (@Path("idUser") String iduser,@Field("password") String password,@Field("confirm_password") String confirm_password);

    /**
     * Unlike the others, the path names a .php script and the id is sent as a query parameter,
     * giving setters/updStatus.php?id=…; the reply is returned as the raw body.
     */
    @GET("setters/updStatus.php")
    Call<ResponseBody> retirar (@Query("id") String idp);

    @GET("cliente/get/historico/{iduser}")
    Call<HistoricoRequest> getHistorico (@Path("iduser") Integer id);

    /**
     * Same endpoint as getHistorico; the only difference is the Call type, which yields the
     * unparsed body instead of a Gson-built HistoricoRequest.
     */
    @GET("cliente/get/historico/{iduser}")
    Call<ResponseBody> getHistoricoResponseBody (@Path("iduser") Integer id);

    @GET("cliente/get/service/data/{idservice}")
    Call<ServiceDataRequest> getHelperData (@Path("idservice") String id);

    @FormUrlEncoded
    @POST("cliente/get/profissional")
    Call<ServiceRequest> startService ( @FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST("cliente/reset/password")
    Call<BaseRequest> resetSenha (@Field("email") String email);

    /**
     * A relative path with no cliente prefix, so the host comes from whichever base URL the
     * Retrofit instance was built with.
     */
    @FormUrlEncoded
    @POST("payment_token")
    Call<IuguRequest> pagamentoIugu(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST("cliente/put/card")
    Call<BaseRequest> efetuarPagamento(@FieldMap Map<String,String> params);

    /**
     * The id is typed Integer here and String in cancelservice and cheguei; in every case it ends
     * up as path text.
     */
    @GET("get/service/{idservice}")
    Call<StatusRequest> getDadosService(@Path("idservice") Integer id);

    /**
     * The Integer avaliacao is sent as its string form, and a null value is left out of the body.
     */
    @FormUrlEncoded
    @POST("cliente/get/avaliacao/{idProfissional}")
    Call<BaseRequest> avaliar(@Path("idProfissional") String id, @Field("avaliacao") Integer avaliacao);

    @GET("send/service/{service_id}")
    Call<BaseRequest> sendPush(@Path("service_id") Integer id);

    @GET("delete/service/{idservice}")
    Call<BaseRequest> deleteHistorico(@Path("idservice") Integer id);


}
