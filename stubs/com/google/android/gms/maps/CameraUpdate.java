package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in for Google Maps' CameraUpdate: works out the new camera position from the map. */
public interface CameraUpdate {
    /**
     * The real CameraUpdate is a final class, not an interface.
     */
    CameraPosition apply(GoogleMap map);
}
