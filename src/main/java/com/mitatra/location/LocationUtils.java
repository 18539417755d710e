package com.mitatra.location;

import android.content.Context;
import android.location.Location;

import com.mitatra.R;

/**
 * Defines app-wide constants and utilities
 */
public final class LocationUtils {

    // Debugging tag for the application
    public static final String APPTAG = "TaxiJet";

    // Create an empty string for initializing strings
    public static final String EMPTY_STRING = new String();


    /**
     * Get the latitude and longitude from the Location object returned by
     * Location Services.
     *
     * @param currentLocation A Location object containing the current location
     * @return The latitude and longitude of the current location, or an empty
     * string if no location is available.
     */
    public static String getLatLng(Context context, Location currentLocation) {
        // If the location is valid
        if (currentLocation != null) {

            // Return the latitude and longitude as strings
            return context.getString(
                    R.string.age_range,
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude());
        } else {

            // Otherwise, return the empty string
            return EMPTY_STRING;
        }
    }


    /*
     * Request code for resolving a connection failure
     */
    public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;


    /*
     * Shared Preferences repository name
     */
    public final static String SHARED_PREFERENCES =
            "com.example.android.location.SHARED_PREFERENCES";

    /*
     * key in the repository for whether updates were requested
     */
    public final static String KEY_UPDATES_REQUESTED =
            "com.example.android.location.KEY_UPDATES_REQUESTED";

    /**
     * FAST_INTERVAL_CEILING_IN_MILLISECONDS is 1000 times this, that is 1,000,000 ms or 1000 s.
     */
    public static final long MILLISECONDS_PER_SECOND = 1000;

    /*
     * Constants for location update parameters
     */
    public static final long UPDATE_INTERVAL_IN_SECONDS_30 =
            30000;

    /**
     * Holds 1000 and is not derived from MILLISECONDS_PER_SECOND, so its unit is whatever the
     * caller applies.
     */
    public static final long UPDATE_INTERVAL_IN_SECONDS = 1000;
    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
            10000;

    // A fast frequency ceiling in milliseconds
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            1000 * MILLISECONDS_PER_SECOND;

    /**
     * An int, unlike the long constants; 1000 equals FAST_INTERVAL_CEILING_IN_MILLISECONDS divided
     * by MILLISECONDS_PER_SECOND.
     */
    public static final int FAST_CEILING_IN_SECONDS = 1000;

    // in milliseconds
    public static final long INTERVAL = 1000 * 5;

    // in milliseconds
    public static final long FASTEST_INTERVAL = 1000 * 1;
}
