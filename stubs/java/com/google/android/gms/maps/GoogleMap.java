/*
 * Stand-in for the Google Maps GoogleMap (Play services): keeps its markers and camera in memory and
 * shows the markers in its MapView.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final ViewGroup mMarkersView;
    private CameraUpdate mCamera;
    private boolean mMyLocationEnabled;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;

    GoogleMap(ViewGroup markersView) {
        mMarkersView = markersView;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView label = new TextView(mMarkersView.getContext());
        mMarkersView.addView(label);
        return new Marker(options, label);
    }

    public void clear() {
        mMarkersView.removeAllViews();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }
}
