/*
 * Stand-in for the Google Places SDK for Android class Autocomplete (the place picker), which
 * cannot be had here. This is NOT the real library.
 *
 * The request: IntentBuilder.build(context) gives an Intent with
 *     action  "com.google.android.libraries.places.widget.AUTOCOMPLETE"  (ACTION_AUTOCOMPLETE)
 *     extra   "places.mode"    String, the AutocompleteActivityMode name, e.g. "FULLSCREEN"
 *     extra   "places.fields"  ArrayList<String>, the Place.Field names, e.g. ["ID","NAME","LAT_LNG"]
 * No activity answers it here; a run or a test supplies the result Intent as the real picker
 * would, with these extras, read by getPlaceFromIntent:
 *     "places.name"       String
 *     "places.latitude"   double
 *     "places.longitude"  double   (the place has a LatLng only when both are present)
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    /** Action of the picker request Intent. */
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.widget.AUTOCOMPLETE";
    /** Request extra: the AutocompleteActivityMode name. */
    public static final String EXTRA_MODE = "places.mode";
    /** Request extra: ArrayList of the requested Place.Field names. */
    public static final String EXTRA_FIELDS = "places.fields";
    /** Result extra (String): the place name. */
    public static final String EXTRA_PLACE_NAME = "places.name";
    /** Result extra (double): the latitude. */
    public static final String EXTRA_PLACE_LATITUDE = "places.latitude";
    /** Result extra (double): the longitude. */
    public static final String EXTRA_PLACE_LONGITUDE = "places.longitude";

    private Autocomplete() {
    }

    /** The Place carried by a picker result Intent (see the key names above). */
    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = null;
        if (intent.hasExtra(EXTRA_PLACE_LATITUDE) && intent.hasExtra(EXTRA_PLACE_LONGITUDE)) {
            latLng = new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0d),
                    intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0d));
        }
        return new Place(intent.getStringExtra(EXTRA_PLACE_NAME), latLng);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = new ArrayList<>(fields);
        }

        public Intent build(Context context) {
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) {
                fieldNames.add(field.name());
            }
            Intent intent = new Intent(ACTION_AUTOCOMPLETE);
            intent.putExtra(EXTRA_MODE, mode.name());
            intent.putStringArrayListExtra(EXTRA_FIELDS, fieldNames);
            return intent;
        }
    }
}
