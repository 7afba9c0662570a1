/*
 * Stand-in for the Google service Firebase Analytics (class FirebaseAnalytics), which cannot be
 * had here. This is NOT the real library: logEvent only writes the event to android.util.Log
 * under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Writes the event name and its parameters to the log; nothing is sent anywhere. */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public static class Event {
        public static final String APP_OPEN = "app_open";

        protected Event() {
        }
    }
}
