/*
 * Stand-in for the Google Mobile Ads SDK (AdMob) class AdRequest, which cannot be had here.
 * This is NOT the real library: it only carries the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
