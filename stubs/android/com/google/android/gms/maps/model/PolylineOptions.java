// Stand-in for Google Play services (the map renderer), not available here: describes a line to add.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions addAll(Iterable<LatLng> more) {
        for (LatLng point : more) {
            points.add(point);
        }
        return this;
    }

    /** Line colour and width only affect drawing, which the stand-in does not do. */
    public PolylineOptions color(int value) {
        return this;
    }

    public PolylineOptions width(float value) {
        return this;
    }
}
