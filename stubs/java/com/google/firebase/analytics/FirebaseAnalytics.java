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
    @SuppressWarnings("deprecation") // Bundle.get(String), to print any value type
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("logEvent ").append(name);
        if (params != null && !params.isEmpty()) {
            text.append(' ').append('{');
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    text.append(", ");
                }
                first = false;
                text.append(key).append('=').append(params.get(key));
            }
            text.append('}');
        }
        Log.i(TAG, text.toString());
    }

    public static class Event {
        public static final String APP_OPEN = "app_open";

        protected Event() {
        }
    }
}
