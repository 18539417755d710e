// Stand-in for Google Play services (the map renderer), not available here: a marker on a map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Opens this marker's info window on its map. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.removeMarker(this);
    }
}
