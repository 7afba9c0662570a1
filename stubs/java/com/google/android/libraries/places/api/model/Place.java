/*
 * Stand-in for the Google Places SDK for Android class Place, which cannot be had here.
 * This is NOT the real library: a place is only a name and a position, each of which may
 * be null (as when its field was not requested).
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    public enum Field {
        ID,
        NAME,
        LAT_LNG
    }

    private final String name;
    private final LatLng latLng;

    public Place(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
