/*
 * Stand-in for the Google Mobile Ads SDK (AdMob) entry point MobileAds, which cannot be had here.
 * This is NOT the real library: initialize does nothing, since the stand-in never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
