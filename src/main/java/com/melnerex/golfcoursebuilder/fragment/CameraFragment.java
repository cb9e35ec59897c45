/*
 * Hosts a camera preview as the whole view of the fragment: onCreateView builds a new
 * CameraPreview from the activity and returns its view, and getCameraHelper exposes that preview
 * to other code.
 */
package com.melnerex.golfcoursebuilder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.camera.CameraPreview;

public class CameraFragment extends Fragment {
    protected CameraPreview cameraHelper;

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Returns null until onCreateView has run, and the newest preview after each view creation.
     */
    public CameraPreview getCameraHelper() {
        return cameraHelper;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cameraHelper = new CameraPreview(getActivity());
        return cameraHelper.getView();
    }
}
