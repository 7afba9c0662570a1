/*
 * Stand-in for the Google service Firebase Cloud Messaging (class RemoteMessage), which cannot be
 * had here. This is NOT the real library.
 *
 * A message is a Bundle (the extras of the Intent that delivers it, see FirebaseMessagingService).
 * Bundle keys read here:
 *     "notification.body"   (String) the notification body; without it (or with null)
 *                           getNotification() returns null, as for a data-only message.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    /** Bundle key of the notification body. */
    public static final String KEY_NOTIFICATION_BODY = "notification.body";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    /** The notification part, or null when the bundle carries no notification body. */
    public Notification getNotification() {
        String body = bundle.getString(KEY_NOTIFICATION_BODY);
        return body == null ? null : new Notification(body);
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
