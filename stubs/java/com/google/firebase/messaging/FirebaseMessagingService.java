/*
 * Stand-in for the Google service Firebase Cloud Messaging (class FirebaseMessagingService),
 * which cannot be had here. This is NOT the real library.
 *
 * How a message is delivered: start the service (as the system would) with an Intent whose
 * action is "com.google.firebase.MESSAGING_EVENT" and whose extras are the message (see
 * RemoteMessage for the key names, e.g. "notification.body"). onStartCommand turns the extras
 * into a RemoteMessage, calls onMessageReceived on the thread it is called on (the main thread),
 * then stops the service. Intents with any other action are ignored (the service still stops).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** The action of the Intent that delivers a message. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Called for each delivered message; does nothing by default. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
