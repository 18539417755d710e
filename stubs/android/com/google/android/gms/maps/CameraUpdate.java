// Stand-in for Google Play services (the map renderer), not available here: a change to the map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Either a whole new position or a zoom step from the current one. */
public final class CameraUpdate {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final CameraPosition position;
    private final float zoomBy;

    CameraUpdate(CameraPosition position, float zoomBy) {
        this.position = position;
        this.zoomBy = zoomBy;
    }

    /** The camera after this update is applied to current. */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, current.zoom + zoomBy));
        return new CameraPosition(current.target, zoom, current.bearing);
    }
}
