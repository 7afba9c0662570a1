/*
 * Stand-in for the Google Places SDK for Android entry point Places, which cannot be had here.
 * This is NOT the real library: initialize only records that it was called (no key is checked
 * and nothing is sent anywhere).
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static volatile boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
