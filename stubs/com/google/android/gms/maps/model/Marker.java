package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker: what the map keeps of one added marker. */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /**
     * Changes the options passed to addMarker; Google Maps' Marker does not.
     */
    public void setPosition(LatLng latLng) {
        options.position(latLng);
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void setIcon(BitmapDescriptor descriptor) {
        options.icon(descriptor);
    }
}
