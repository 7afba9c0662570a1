/*
 * Stand-in for the Google Places SDK for Android enum AutocompleteActivityMode, which cannot be
 * had here. This is NOT the real library.
 */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN,
    OVERLAY
}
