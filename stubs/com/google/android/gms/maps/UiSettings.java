package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings: takes the switches that the app sets; nothing draws them. */
public class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
