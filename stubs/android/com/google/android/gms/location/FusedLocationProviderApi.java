// Stand-in for Google Play services (a program on the phone), not available here: fused location, served from LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers the device's location as android.location.LocationManager knows it, from the GPS and
 * network providers, whatever the request's priority.
 */
public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** The LocationManager listener registered for each caller's listener. */
    private final Map<LocationListener, Forwarder> forwarders = new HashMap<LocationListener, Forwarder>();

    /** The newest last known fix of the providers, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        return newest;
    }

    /** Registers with every provider at the request's interval and distance; fixes arrive on the main looper. */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client);
        Forwarder forwarder = new Forwarder(listener);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
                        forwarder, Looper.getMainLooper());
            }
        }
        forwarders.put(listener, forwarder);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Passes LocationManager fixes on to the caller's listener. */
    private static class Forwarder implements android.location.LocationListener {
        private final LocationListener listener;

        Forwarder(LocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }
    }
}
