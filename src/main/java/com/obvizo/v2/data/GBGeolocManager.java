/*
 * Reads the last known position from the system's location service on each call. It never requests
 * updates, so the result can be old or missing.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obvizo.v2.GBApplication;

/**
 * The device's position, for the places' distances
 */
public class GBGeolocManager {

    private static final GBGeolocManager INSTANCE = new GBGeolocManager();

    public static GBGeolocManager getInstance() {
        return INSTANCE;
    }

    /**
     * The last fix of the GPS, else of the network; null without a fix or without the location permission.
     */
    public Location getLastLocation() {
        LocationManager manager = (LocationManager) GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A GPS fix is returned even when the network fix is newer; the network is asked only
            // when GPS has none.
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
