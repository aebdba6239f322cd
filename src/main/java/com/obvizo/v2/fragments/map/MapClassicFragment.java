/*
 * Hosts a MapView and forwards the fragment lifecycle calls to it. Places come in through
 * refreshMapPoints and are kept in mPoints. drawPoints runs on every refresh and every resume. It
 * does nothing while the view is gone or the map is not ready, so places set early are drawn on
 * the next resume.
 */
package com.obvizo.v2.fragments.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.models.GBMaps;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * A map of a list's places: a marker per place, and the camera on their centre. Places that
 * arrive before the map is ready are drawn when it is.
 */
public class MapClassicFragment extends Fragment {

    private static final float ZOOM = 12;

    private MapView mMapView;
    /**
     * Kept on the fragment across view recreation, so the next view redraws the same places.
     */
    private List<GBMaps> mPoints;

    public MapClassicFragment() {
    }

    /** The map of the section's places. */
    public MapClassicFragment(String sectionId) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(getActivity());
        // The MapView needs its lifecycle calls forwarded; this fragment makes them in
        // onCreateView, onResume, onPause, onDestroyView and onLowMemory.
        mMapView.onCreate(savedInstanceState);
        return mMapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Redraws here to catch places that arrived while the map was not ready.
        drawPoints();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapView.onDestroy();
        // Nulled so drawPoints and onLowMemory skip the map until a new view is created.
        mMapView = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /** Shows these places on the map in place of the previous ones; null clears the map. */
    public void refreshMapPoints(List<GBMaps> points, int subsectionIndex) {
        mPoints = points;
        drawPoints();
    }

    private void drawPoints() {
        // getMap() may return null, for example before the map can load. The places then wait for
        // the next refresh or resume.
        GoogleMap map = mMapView == null ? null : mMapView.getMap();
        if (map == null) {
            return;
        }
        // Clears the old markers first, so a null or empty list leaves an empty map.
        map.clear();
        if (mPoints == null || mPoints.isEmpty()) {
            return;
        }
        // The camera goes to the plain average of the coordinates. Places at (48, 2) and (50, 4)
        // centre it on (49, 3).
        double latitudes = 0, longitudes = 0;
        for (GBMaps place : mPoints) {
            // The coordinates arrive as strings and are parsed here.
            LatLng position = new LatLng(Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()));
            map.addMarker(new MarkerOptions().position(position).title(place.getTitle()).snippet(place.getAddress()));
            latitudes += position.latitude;
            longitudes += position.longitude;
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitudes / mPoints.size(), longitudes / mPoints.size()), ZOOM));
    }
}
