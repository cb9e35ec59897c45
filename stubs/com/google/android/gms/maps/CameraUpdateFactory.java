package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdateFactory. Bounds are fitted with the Web Mercator tiles of
 * 256 px that the real map uses, so the zoom follows from the bounds and the map's size in px.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return map -> position;
    }

    /** Uses the map view's size; like the real one it throws while the view is not laid out. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return map -> {
            if (map.getWidth() == 0 || map.getHeight() == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            return fit(map, bounds, map.getWidth(), map.getHeight(), padding);
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return map -> fit(map, bounds, width, height, padding);
    }

    private static CameraPosition fit(GoogleMap map, LatLngBounds bounds, int width, int height, int padding) {
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        if (lngSpan < 0) lngSpan += 1;
        double latSpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = 21;
        if (lngSpan > 0) zoom = Math.min(zoom, log2((width - 2.0 * padding) / 256 / lngSpan));
        if (latSpan > 0) zoom = Math.min(zoom, log2((height - 2.0 * padding) / 256 / latSpan));
        LatLng center = bounds.getCenter();
        CameraPosition old = map.getCameraPosition();
        return new CameraPosition(center, (float) Math.max(0, zoom), old.tilt, old.bearing);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
