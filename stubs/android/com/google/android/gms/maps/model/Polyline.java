// Stand-in for Google Play services (the map renderer), not available here: a line drawn on a map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<LatLng>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    /** Takes the line off its map. */
    public void remove() {
        map.removePolyline(this);
    }
}
