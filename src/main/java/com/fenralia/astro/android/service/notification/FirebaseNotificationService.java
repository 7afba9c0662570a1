/*
 * The activity and the receiver are kept in fields shared by initFirebaseNotifications,
 * showFirebaseNotification and close. initFirebaseNotifications must run first, since the dialog
 * is built on the stored activity and close unregisters through it. It shows any message already
 * carried by the activity's own intent, then shows each later broadcast as it arrives.
 */
package com.fenralia.astro.android.service.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.fenralia.astro.android.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Passes each push message body on through a broadcast inside the app (LocalBroadcastManager, so
 * other apps can neither send nor see it). The activity side registers for it and shows the body in
 * a dialog.
 */
public class FirebaseNotificationService extends FirebaseMessagingService {

    public static final String FIREBASE_NOTIFICATION_ACTIVITY = "FIREBASE_NOTIFICATION_ACTIVITY";
    public static final String FIREBASE_NOTIFICATION_MESSAGE_KEY = "FIREBASE_NOTIFICATION_MESSAGE_KEY";

    private Activity activity;
    private BroadcastReceiver notificationReceiver;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a notification payload, such as data-only ones, are dropped.
        if (remoteMessage.getNotification() != null) {
            Intent intent = new Intent(FIREBASE_NOTIFICATION_ACTIVITY);
            intent.putExtra(FIREBASE_NOTIFICATION_MESSAGE_KEY, remoteMessage.getNotification().getBody());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    public void initFirebaseNotifications(Activity activity) {
        // Unregisters any earlier receiver first, so repeated calls leave at most one receiver
        // registered by this instance.
        close();
        this.activity = activity;
        // Shows a message passed under the same key in the activity's launch intent, if there is
        // one.
        showFirebaseNotification(activity.getIntent());
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showFirebaseNotification(intent);
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(notificationReceiver, new IntentFilter(FIREBASE_NOTIFICATION_ACTIVITY));
    }

    public void showFirebaseNotification(Intent intent) {
        if (intent == null) {
            return;
        }
        String message = intent.getStringExtra(FIREBASE_NOTIFICATION_MESSAGE_KEY);
        if (message == null || message.isEmpty()) {
            return;
        }
        // Turns each literal backslash followed by n into a line break, so a received a\nb
        // containing a real backslash shows as two lines, a and b.
        message = message.replace("\\n", "\n");
        // Built on the stored activity, so initFirebaseNotifications must have run first.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.firebase_notification_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
        );
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawableResource(R.color.colorLightLilac);
        alert.show();
    }

    /**
     * The receiver field is cleared here, so calling close() twice unregisters the receiver once.
     */
    public void close() {
        if (notificationReceiver != null) {
            // Unregisters through the context of the same activity that registered it.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

}
