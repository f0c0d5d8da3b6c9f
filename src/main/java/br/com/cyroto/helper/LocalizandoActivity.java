/*
 * Polls the server every 15 seconds for the status of the stored Servico and reacts to each
 * answer: it opens ProfissionalActivity, sets flags on the stored Validation, or wipes the stored
 * Validation and Servico and opens MainActivity. A second timer resends a push for the same
 * service every two minutes. Ticks do work only while stateactivity is true (onStart/onResume set
 * it, onStop clears it), and polls also need data to be true. When getdata cannot build its
 * request, it hands over to setdata, which rebuilds Validation and Servico from the client's
 * history, sets data again and polls at once. EventBus messages, received between onStart and
 * onStop, drive the same transitions as poll results.
 */
package br.com.cyroto.helper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.model.Historico;
import br.com.cyroto.helper.model.Servico;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.Validation;
import br.com.cyroto.helper.model.event.MensagemEvent;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.model.request.HistoricoRequest;
import br.com.cyroto.helper.model.request.StatusRequest;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class LocalizandoActivity extends AppCompatActivity {

    /**
     * Root layout, handed to the CustomCallback that setdata builds for the history request.
     */
    private LinearLayout layoutmain;
    private TextView textView13;
    private TextView textView18;
    Button btnNext;
    ApiManager apiManager;
    /**
     * Runs the status poll. TimerTask runs on the timer's own thread, so each tick posts its work
     * to the UI thread.
     */
    Timer timer = new Timer();
    /**
     * Runs the push resend on its own thread and period, independent of the poll timer.
     */
    Timer timerPush = new Timer();
    /**
     * Servico whose id is polled and pushed. It is null while nothing is stored, and setdata
     * replaces it after rebuilding storage.
     */
    Servico service;
    /**
     * stateactivity is true from onStart/onResume until onStop. data is false from a failed
     * getdata until setdata's history answer arrives, so ticks in between do not start more
     * history requests.
     */
    boolean stateactivity, data;
    /**
     * Becomes true on the first push tick and never goes back to false.
     */
    boolean notification = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localizando);
        // Set before the timer is scheduled, because its first tick has zero delay and must
        // already be allowed to poll.
        data = true;
        layoutmain = (LinearLayout) findViewById(R.id.layoutmain);
        textView13 = (TextView) findViewById(R.id.textView13);
        textView18 = (TextView) findViewById(R.id.textView18);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MarcasActivity on top of this screen without finishing it. Since back is
                // disabled here, this screen stays underneath.
                LocalizandoActivity.this.startActivity(new Intent(getBaseContext(), MarcasActivity.class));

            }
        });
        // If no Servico is stored, service.getId() in getdata throws, and the catch there
        // rebuilds the service through setdata.
        service = new LocalDbImplement<Servico>(this).getDefault(Servico.class);
        stateactivity = true;
        apiManager = new ApiManager(LocalizandoActivity.this);
        // Zero initial delay and a fixed rate of 15000 ms, so the first poll runs as soon as the
        // UI thread is free after onCreate.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // isFinishing stops polls that land after a transition has called finish()
                        // but before onDestroy cancels the timer.
                        if (!isFinishing() && stateactivity && data) {
                            getdata();
                        }
                    }
                });
            }
        }, 0, 15000L);

        // The first tick only arms the notification; later ticks send the push
        timerPush.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // With a 120000 ms period, the tick at 0 s only arms the flag and the tick
                        // at 120 s sends the first push. The else branch also arms the flag while
                        // the screen is stopped.
                        if (!isFinishing() && stateactivity && notification) {
                            sendpush();
                        } else {
                            notification = true;
                        }
                    }
                });
            }
        }, 0L, 120000L);
    }

    @Override
    protected void onResume() {
        // Also set here so that coming back to the foreground resumes timer work.
        stateactivity = true;
        super.onResume();
    }

    /**
     * Empty on purpose, so the back key does nothing and the screen is left only through a status
     * transition or btnNext.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Both timers end with the screen, so their threads no longer hold it.
        timer.cancel();
        timerPush.cancel();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        stateactivity = true;
        super.onStart();
        // Registered only while started and paired with the unregister in onStop, so events arrive
        // only while this screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Pauses the work of both timers without cancelling them. The next onStart resumes it.
        stateactivity = false;
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MensagemEvent event) {
        // Type "2" hands over to ProfissionalActivity and closes this screen. Type "5" deletes the
        // stored Validation and Servico and opens MainActivity without finishing this one.
        if (event.getType().equalsIgnoreCase("2")) {
            Intent intent = new Intent();
            intent.setClass(LocalizandoActivity.this, ProfissionalActivity.class);
            startActivity(intent);
            finish();
        } else if (event.getType().equalsIgnoreCase("5")) {
            Toast.makeText(this, "Serviço cancelado pelo Helper.", Toast.LENGTH_SHORT).show();
            new LocalDbImplement<Validation>(this).clearObject(Validation.class);
            new LocalDbImplement<Servico>(this).clearObject(Servico.class);
            startActivity(new Intent(getBaseContext(), MainActivity.class));
        }

        // Type "3" loads the stored Validation, clears it, sets helperChegou and saves it back.
        // Every flag update in this file uses this same clear-then-save order. No screen change
        // follows.
        if (event.getType().equalsIgnoreCase("3")) {
            LocalDbImplement<Validation> localDbImplement = new LocalDbImplement<>(this);
            Validation validation = localDbImplement.getDefault(Validation.class);
            localDbImplement.clearObject(Validation.class);
            validation.setHelperChegou(true);
            localDbImplement.save(validation);
        }
    }

    /**
     * Requests the status of service.getId(). Any exception thrown while building that call falls
     * through to setdata. Retrofit delivers the callbacks on the Android main thread, so they can
     * show Toasts and start activities directly.
     */
    public void getdata() {
        try {
            apiManager.getDadosService(new Callback<StatusRequest>() {
                @Override
                public void onResponse(Call<StatusRequest> call, Response<StatusRequest> response) {
                    // An HTTP error answer has no body and is handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    // When the server reports no success, only its message is shown. Polling
                    // continues on the next tick.
                    if (response.body().isSuccess()) {
                        // The status checks below are separate ifs, but status holds one value, so
                        // at most one branch runs. For example, "2" sets helperChegou, then opens
                        // ProfissionalActivity and finishes.
                        String status = response.body().getStatus();

                        // Status "1" changes screens without touching the stored Validation, which
                        // is the difference from "2".
                        if (status.equalsIgnoreCase("1")) {
                            Intent intent = new Intent();
                            intent.setClass(LocalizandoActivity.this, ProfissionalActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        if (status.equalsIgnoreCase("2")) {
                            LocalDbImplement<Validation> localDbImplement = new LocalDbImplement<>(LocalizandoActivity.this);
                            Validation validation = localDbImplement.getDefault(Validation.class);
                            localDbImplement.clearObject(Validation.class);
                            validation.setHelperChegou(true);
                            localDbImplement.save(validation);
                            Intent intent = new Intent();
                            intent.setClass(LocalizandoActivity.this, ProfissionalActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        //Finaliza o serviço
                        if (status.equalsIgnoreCase("4")) {
                            LocalDbImplement<Validation> localDbImplementV = new LocalDbImplement<>(LocalizandoActivity.this);
                            Validation validationv = localDbImplementV.getDefault(Validation.class);
                            localDbImplementV.clearObject(Validation.class);
                            validationv.setFinish(true);
                            localDbImplementV.save(validationv);

                        }

                        //StatusHelper 5 - cancelado
                        if (status.equalsIgnoreCase("5")) {
                            Toast.makeText(LocalizandoActivity.this, "Serviço cancelado pelo Helper.", Toast.LENGTH_SHORT).show();
                            new LocalDbImplement<Validation>(LocalizandoActivity.this).clearObject(Validation.class);
                            new LocalDbImplement<Servico>(LocalizandoActivity.this).clearObject(Servico.class);
                            LocalizandoActivity.this.startActivity(new Intent(getBaseContext(), MainActivity.class));
                        }

                        if (status.equalsIgnoreCase("6")) {
                            Toast.makeText(LocalizandoActivity.this, "Serviço cancelado.", Toast.LENGTH_SHORT).show();
                            new LocalDbImplement<Validation>(LocalizandoActivity.this).clearObject(Validation.class);
                            new LocalDbImplement<Servico>(LocalizandoActivity.this).clearObject(Servico.class);
                            LocalizandoActivity.this.startActivity(new Intent(getBaseContext(), MainActivity.class));
                        }
                    }else {
                        Toast.makeText(LocalizandoActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<StatusRequest> call, Throwable t) {
                    // String.valueOf writes "null" for a Throwable that has no message, so the log
                    // call always gets text.
                    Log.e("error", String.valueOf(t.getMessage()));
                    Toast.makeText(LocalizandoActivity.this, "Erro de conexão!", Toast.LENGTH_SHORT).show();
                }
            }, service.getId());
        } catch (Exception e) {
            // setdata only starts an asynchronous request, and its answer is delivered on this
            // same main thread. That is why data = false on the next line always runs before
            // setdata's success path sets data back to true.
            setdata();
            data = false;
        }
    }

    /**
     * The result is ignored in both callbacks, so a failed push is silent and the next timer tick
     * simply sends again. Nothing is sent while no service is known yet (setdata still
     * rebuilding it from the history).
     */
    public void sendpush() {
        if (service == null) {
            return;
        }
        // The id is read at each send, so pushes follow the Servico that setdata reloads into
        // service.
        apiManager.sendPush(new Callback<BaseRequest>() {
            @Override
            public void onResponse(Call<BaseRequest> call, Response<BaseRequest> response) {
            }

            @Override
            public void onFailure(Call<BaseRequest> call, Throwable t) {
            }
        }, service.getId());
    }

    /**
     * Rebuilds the stored Validation and Servico from the client's service history, then resumes
     * polling.
     */
    public void setdata() {
        // If no UserData is stored, getClienteId below throws inside the try, and the catch closes
        // the task.
        UserData userData = new LocalDbImplement<UserData>(this).getDefault(UserData.class);

        try {
            // This CustomCallback takes the activity, layoutmain and three hooks. Success rebuilds
            // storage, failure shows a Toast, and retry polls again through getdata.
            apiManager.getHistorico(new CustomCallback<HistoricoRequest>(this, layoutmain, new CustomCallback.OnResponse<HistoricoRequest>() {
                @Override
                public void onResponse(HistoricoRequest response) {
                    // An unsuccessful answer stores nothing and leaves data false, so later ticks
                    // keep skipping getdata.
                    if (response.isSuccess()) {
                        List<Historico> historicos = response.getServices();

                        // Entries are processed in the reverse of the server's order. Every entry
                        // saves its own Servico, and service is reloaded from storage after the
                        // loop.
                        Collections.reverse(historicos);
                        for(Historico historico : historicos){

                            // "9" saves a fresh Validation without clearing first. It does not
                            // reach the "1"/"2"/"3" chain, because that chain hangs off the "0"
                            // check and none of its values match "9".
                            if (historico.getStatusId().equalsIgnoreCase("9")) {
                                Validation validation = new Validation();

                                new LocalDbImplement<Validation>(LocalizandoActivity.this).save(validation);
                            }

                            // For "0", the else-if chain below is skipped, so only the fresh
                            // Validation is saved.
                            if (historico.getStatusId().equalsIgnoreCase("0")) {
                                Validation validation = new Validation();

                                new LocalDbImplement<Validation>(LocalizandoActivity.this).save(validation);
                            }else

                            //Aguardando saida
                            if (historico.getStatusId().equalsIgnoreCase("1")) {
                                LocalDbImplement<Validation> localDbImplement = new LocalDbImplement<>(LocalizandoActivity.this);
                                Validation validation = localDbImplement.getDefault(Validation.class);
                                localDbImplement.clearObject(Validation.class);
                                if (validation != null) {
                                    validation.setWaitin(true);
                                    validation.setServiceActived(true);
                                } else {
                                    validation = new Validation();
                                    validation.setWaitin(true);
                                    validation.setServiceActived(true);
                                }
                                localDbImplement.save(validation);

                            } else if (historico.getStatusId().equalsIgnoreCase("2")) {
                                LocalDbImplement<Validation> localDbImplement = new LocalDbImplement<>(LocalizandoActivity.this);
                                Validation validation = localDbImplement.getDefault(Validation.class);
                                localDbImplement.clearObject(Validation.class);
                                if (validation != null) {
                                    validation.setHelperChegou(true);
                                    validation.setServiceActived(true);
                                } else {
                                    validation = new Validation();
                                    validation.setHelperChegou(true);
                                    validation.setServiceActived(true);
                                }
                                localDbImplement.save(validation);

                            } else if (historico.getStatusId().equalsIgnoreCase("3")) {
                                LocalDbImplement<Validation> localDbImplement = new LocalDbImplement<>(LocalizandoActivity.this);
                                Validation validation = localDbImplement.getDefault(Validation.class);
                                localDbImplement.clearObject(Validation.class);
                                if (validation != null) {
                                    validation.setConfirmChegou(true);
                                    validation.setServiceActived(true);
                                } else {
                                    validation = new Validation();
                                    validation.setConfirmChegou(true);
                                    validation.setServiceActived(true);
                                }
                                localDbImplement.save(validation);
                            }

                            // Runs for every entry whatever its status, with the id parsed from
                            // the history entry's string id.
                            Servico servico = new Servico();
                            servico.setId(Integer.valueOf(historico.getId()));
                            new LocalDbImplement<Servico>(LocalizandoActivity.this).save(servico);
                        }
                        // service is read back through getDefault after the loop rather than taken
                        // from any one entry.
                        service = new LocalDbImplement<Servico>(LocalizandoActivity.this).getDefault(Servico.class);
                        data = true;
                        // Polls at once instead of waiting up to 15 seconds for the next tick.
                        getdata();
                    }
                }
                @Override
                public void onFailure(Throwable t) {
                    // Only a Toast is shown. data stays false, so polling stays paused.
                    Toast.makeText(LocalizandoActivity.this, "Tente novamente!", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onRetry(Throwable t) {
                    Toast.makeText(LocalizandoActivity.this, "Erro de conexão!", Toast.LENGTH_SHORT).show();
                    // Polls again straight away. If service still cannot be read, getdata calls
                    // setdata once more.
                    getdata();
                }
            }), userData.getClienteId());
        } catch (Exception e) {
            Toast.makeText(this, "Houve um erro.", Toast.LENGTH_SHORT).show();
            // finishAffinity finishes this activity and every activity below it in the same task.
            finishAffinity();
        }
    }
}
