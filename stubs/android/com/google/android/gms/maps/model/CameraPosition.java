// Stand-in for Google Play services (the map renderer), not available here: where the map's camera looks.
package com.google.android.gms.maps.model;

/**
 * Unlike the Play services class, which also holds a tilt and has a four-argument constructor,
 * this stub keeps no tilt.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CameraPosition && ((CameraPosition) other).target.equals(target)
                && ((CameraPosition) other).zoom == zoom && ((CameraPosition) other).bearing == bearing;
    }

    @Override
    public int hashCode() {
        return (target.hashCode() * 31 + Float.floatToIntBits(zoom)) * 31 + Float.floatToIntBits(bearing);
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float bearing;

        public Builder target(LatLng value) {
            target = value;
            return this;
        }

        public Builder zoom(float value) {
            zoom = value;
            return this;
        }

        public Builder bearing(float value) {
            bearing = value;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
