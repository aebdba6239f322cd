/*
 * Stand-in for the Google Maps Marker (Play services): shown as its title; its info window adds the
 * snippet below.
 */
package com.google.android.gms.maps.model;

import android.widget.TextView;

public final class Marker {

    private final MarkerOptions mOptions;
    private final TextView mLabel;

    public Marker(MarkerOptions options, TextView label) {
        mOptions = options;
        mLabel = label;
        label.setText(options.title);
    }

    public void showInfoWindow() {
        mLabel.setText(mOptions.title + "\n" + mOptions.snippet);
    }
}
