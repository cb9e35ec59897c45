package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for the Maps utility library's ClusterItem. */
public interface ClusterItem {
    LatLng getPosition();
}
