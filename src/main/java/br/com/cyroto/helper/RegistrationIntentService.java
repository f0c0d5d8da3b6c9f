/*
 * Registers this device's Firebase push token with the server for the stored user, as background
 * work. start, or an explicit intent, queues a run, and onHandleIntent does the work on
 * IntentService's worker thread. It reads the saved UserData, gets the token, chooses a device id
 * and posts these together with the app version through ApiManager.device. It stops silently when
 * the intent, the user, the user id or the token is missing, and the server's reply is only
 * logged.
 */
package br.com.cyroto.helper;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.retrofit.ApiManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationIntentService extends IntentService{

    public RegistrationIntentService(){
        // The name passed to super names the worker thread.
        super("RegistationIntentService");
    }

    public static void start(Context ctx){
        Intent intent = new Intent(ctx,RegistrationIntentService.class);
        ctx.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService may pass null when the system restarts the service.
        if(intent!=null){
            UserData userData = new LocalDbImplement<UserData>(this).getDefault(UserData.class);

            if(userData!=null) {
                if (userData.getUserId() != null) {

                    // getToken can return null while Firebase has not yet produced a token.
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

                    if (refreshedToken == null || refreshedToken.length() == 0)
                        return;

                    String deviceid;

                    final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        // Prefers the telephony device id and falls back to ANDROID_ID when it is
                        // null. Any exception, such as a SecurityException when the phone-state
                        // permission is missing, also takes the fallback.
                        deviceid = ((tm.getDeviceId() == null) ? Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) : tm.getDeviceId());
                    } catch (Exception e) {

                        Log.d("RegistrationIntent", e.getMessage());
                        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    }

                    ApiManager apiManager = new ApiManager(this);
                    Map<String, String> param = new HashMap<>();

                    param.put("device_id", deviceid);
                    // Assumes a non-null user id, which the check above ensures.
                    param.put("user_id", userData.getUserId().toString());
                    param.put("token", refreshedToken);
                    param.put("device_type", "Android");
                    param.put("version_app", BuildConfig.VERSION_NAME);

                    // Both outcomes are only logged. This code never retries a request.
                    apiManager.device(new Callback<BaseRequest>() {
                        @Override
                        public void onResponse(Call<BaseRequest> call, Response<BaseRequest> response) {
                            Log.d("RegistationIntent", "onResponse: onResponse");
                        }

                        @Override
                        public void onFailure(Call<BaseRequest> call, Throwable t) {
                            Log.d("RegistationIntent", "onResponse: onFailure");

                        }
                    }, param);
                }
            }
        }

    }
}
