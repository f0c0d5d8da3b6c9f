/*
 * Wraps a Retrofit Callback around a three-method OnResponse and a modal progress dialog. The
 * dialog opens in the constructor, so building the callback before the request starts is what
 * shows it, and every outcome dismisses it before routing. A retry only calls onRetry, which must
 * start a new request with a new callback, since this one's dialog is gone.
 */
package br.com.cyroto.helper.retrofit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Shows a progress dialog while the call runs and hands its outcome to an OnResponse: a body to
 * onResponse; a connection failure, once the user accepts "Tentar novamente", to onRetry (on a
 * Snackbar of the given view, or a dialog without one); any other failure to onFailure.
 */
public class CustomCallback<T> implements Callback<T> {

    private final Context context;
    private final View view;
    private final OnResponse<T> onResponse;
    private final ProgressDialog progressDialog;

    public CustomCallback(Context context, OnResponse<T> onResponse) {
        this(context, null, onResponse);
    }

    public CustomCallback(Context context, View view, OnResponse<T> onResponse) {
        this(context, "Carregando...", view, onResponse);
    }

    public CustomCallback(Context context, String message, View view, OnResponse<T> onResponse) {
        this.context = context;
        this.view = view;
        this.onResponse = onResponse;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so the user can't close it with Back while the request runs; only a
        // result closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismiss();
        // Retrofit leaves body() null for non-2xx codes, so error replies reach onFailure as an
        // HttpException carrying the response.
        if (response.body() != null) {
            onResponse.onResponse(response.body());
        } else {
            onResponse.onFailure(new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, final Throwable t) {
        dismiss();
        // Retrofit reports network problems as IOException; only those offer a retry.
        if (!(t instanceof IOException)) {
            onResponse.onFailure(t);
        } else if (view != null) {
            // LENGTH_INDEFINITE keeps the Snackbar up until its action is tapped or it is
            // dismissed.
            Snackbar.make(view, "Falha na conexão.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Tentar novamente", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onResponse.onRetry(t);
                        }
                    }).show();
        } else {
            // Without a view a dialog asks instead; Cancelar just closes it, so neither onFailure
            // nor onRetry runs.
            new AlertDialog.Builder(context)
                    .setMessage("Falha na conexão.")
                    .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onResponse.onRetry(t);
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        }
    }

    private void dismiss() {
        // Checked so dismiss does nothing if the dialog is already gone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public interface OnResponse<T> {
        void onResponse(T response);

        void onFailure(Throwable t);

        void onRetry(Throwable t);
    }
}
