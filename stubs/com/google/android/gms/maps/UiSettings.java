package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings: keeps the switches that the app sets. */
public class UiSettings {
    boolean compassEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean zoomControlsEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
