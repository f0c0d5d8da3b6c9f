package br.com.cyroto.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.cyroto.helper.model.event.MensagemEvent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives Firebase Cloud Messaging messages and turns each one into a local notification that
 * opens ProfissionalActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    String serviceid = "", type = "";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            // serviceid is a field because sendNotification reads it for the intent extra. A
            // notification-only message clears it.
            serviceid = remoteMessage.getData().get("service_id");
            type = remoteMessage.getData().get("type");


            // This runs after serviceid is assigned, so the notification intent carries the id
            // from this message.
            sendNotification(remoteMessage.getData().get("body"));
            EventBus.getDefault().post(new MensagemEvent(serviceid, type));

            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("body"));
        }else {

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {


                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

                serviceid = "";
                sendNotification(remoteMessage.getNotification().getBody());



            }
        }

    }
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, ProfissionalActivity.class);
        intent.putExtra("serviceid", serviceid);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and notification id 0 are fixed, so each new message replaces the
        // previous notification, and FLAG_UPDATE_CURRENT puts this message's service id in the
        // pending intent. FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        String RESOURCE_PATH = "android.resource://";
        int resID  = getResources().getIdentifier("ringtone", "raw", getPackageName());
        String path = RESOURCE_PATH + getPackageName() + File.separator + resID;
        Uri sound = Uri.parse(path);
        // The vibrate pattern is in milliseconds and starts with a delay: 1000 off, 1000 on, 1000
        // off, 1000 on, 1000 off.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Helper")
                .setContentText(messageBody)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setAutoCancel(true)
                .setSound(sound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
