package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps' SupportMapFragment: a plain green area whose GoogleMap keeps what the
 * app puts on it. getMapAsync hands the map over on a later turn of the main looper, as the real
 * one does.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private View mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(Color.rgb(60, 120, 60));
        return mapView;
    }

    /**
     * There is no main-thread check, unlike Google Maps, which throws off it.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) map = new GoogleMap(mapView);
            callback.onMapReady(map);
        });
    }
}
