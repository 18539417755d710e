package com.mitatra.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's most recent known location from the location providers, without waiting
 * for a new fix.
 */
public class GPSTracker {

    private final Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * The newest last-known fix of all providers, or null when there is none or location
     * permission is missing.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location bestLocation = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                    bestLocation = location;
                }
            }
        } catch (SecurityException e) {
            Logger.error("No location permission " + e);
        }
        return bestLocation;
    }
}
