// Stand-in for Google Play services (the map renderer), not available here: describes a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng value) {
        position = value;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor value) {
        icon = value;
        return this;
    }

    /** Nothing drags markers here (no touch rendering), so this is not kept. */
    public MarkerOptions draggable(boolean value) {
        return this;
    }
}
