/*
 * Stand-in for the Google Mobile Ads SDK (AdMob) class InterstitialAd, which cannot be had here.
 * This is NOT the real library. An ad service stand-in never shows an ad: loadAd loads nothing,
 * isLoaded() stays false, and show() does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads nothing. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Always false: no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: there is never an ad to show. */
    public void show() {
    }
}
