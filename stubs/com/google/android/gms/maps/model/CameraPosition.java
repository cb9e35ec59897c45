package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' CameraPosition. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Unlike Google Maps, takes a null target or any tilt without throwing, and keeps the bearing
     * as given.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder target(LatLng location) {
            target = location;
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

        public Builder tilt(float value) {
            tilt = value;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
