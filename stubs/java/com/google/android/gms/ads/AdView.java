/*
 * Stand-in for the Google Mobile Ads SDK (AdMob) banner view AdView, which cannot be had here.
 * This is NOT the real library. It is a plain, empty View so a layout can hold it; an ad service
 * stand-in never shows an ad, so loadAd loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads nothing: the stand-in never shows an ad. */
    public void loadAd(AdRequest adRequest) {
    }
}
