/*
 * Stand-in for the Google Maps SDK class LatLng, which cannot be had here.
 * This is NOT the real library: only a latitude/longitude pair.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
