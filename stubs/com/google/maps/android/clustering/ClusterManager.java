package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps utility library's ClusterManager. It groups nothing: cluster() adds each
 * new item to the map as its own marker, styled by the renderer's onBeforeClusterItemRendered.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private int rendered;
    private DefaultClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> value) {
        renderer = value;
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    /**
     * Draws only items added since the last call; the library reclusters every item.
     */
    public void cluster() {
        for (; rendered < items.size(); rendered++) {
            T item = items.get(rendered);
            MarkerOptions options = new MarkerOptions().position(item.getPosition());
            renderer.renderItem(item, options);
            map.addMarker(options);
        }
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }
}
