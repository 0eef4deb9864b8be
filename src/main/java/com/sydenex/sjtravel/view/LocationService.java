/*
 * Receives location updates and stores the newest coordinates in static fields that any code can
 * read.
 */
package com.sydenex.sjtravel.view;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the last location fix; MainActivity registers it with LocationManager.
 */
public class LocationService implements LocationListener {
    /**
     * Stays false until the first fix, while longitude and latitude read 0; static, so every
     * listener instance shares them.
     */
    public static boolean location_status = false;
    public static double longitude;
    public static double latitude;

    @Override
    public void onLocationChanged(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        // Set after the coordinates, so a reader that sees true sees coordinates that have been
        // written.
        location_status = true;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
