package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

/** Stand-in for the Maps utility library's DefaultClusterRenderer: items keep default markers. */
public class DefaultClusterRenderer<T extends ClusterItem> {

    /**
     * The arguments are ignored, unlike the library's renderer.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
    }

    /** The stand-in ClusterManager's way in to the protected hook below. */
    public void renderItem(T item, MarkerOptions markerOptions) {
        onBeforeClusterItemRendered(item, markerOptions);
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }
}
