/*
 * Stand-in for the Google Maps MapView (Play services), which needs the Google Play services app and a
 * map renderer that can't run here. It shows each marker of its map as a line of text.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapView extends FrameLayout {

    private final LinearLayout mMarkers;
    private GoogleMap mMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkers = new LinearLayout(context);
        mMarkers.setOrientation(LinearLayout.VERTICAL);
        addView(mMarkers);
    }

    public void onCreate(Bundle savedInstanceState) {
        mMap = new GoogleMap(mMarkers);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap = null;
    }

    public void onLowMemory() {
    }

    /** The map, from onCreate to onDestroy; null outside. */
    public GoogleMap getMap() {
        return mMap;
    }
}
