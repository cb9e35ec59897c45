/*
 * Runs the play screen for the first stored course within 150 metres of the registry's location,
 * or shows a no-course layout when none is near or no fix exists. A ViewSwitcher alternates
 * between map and camera views. Both the switch button and device tilt drive it through viewState,
 * and each change of viewState is paired with one showNext. Fixes arrive from LocationRegistry
 * through updateLocation and go to the map helper, which is created asynchronously in setUpMap,
 * and to the camera helper.
 */
package app.course2;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.melnerex.golfcoursebuilder.R;
import com.melnerex.golfcoursebuilder.fragment.CameraFragment;
import com.melnerex.golfcoursebuilder.ui.VerticalProgressBarView;

import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import app.course.ArTracker;
import app.course.Course;
import app.course.CourseStorage;
import app.course.HoleInfoController;
import app.course.LocationCameraController;

public class PlayCourseFragment extends Fragment implements BackPressHandler, ArTracker.TiltListener {
    private static final int VIEW_MAP = 1;
    private static final int VIEW_CAMERA = 2;

    /**
     * The view starts in map state, and only onSwitchClicked and onOrientation change this value,
     * each followed by one showNext, so the state and the switcher flip together.
     */
    private int viewState = VIEW_MAP;
    private ViewSwitcher viewSwitcher;

    private Location location;
    private Course course;

    private HoleInfoController mapHelper;
    private LocationCameraController arHelper;
    private ArTracker arTracker;

    /**
     * Going to the camera enables location on the camera helper and gives it the current fix.
     * Going back to the map disables it and refreshes the map, if the map is ready yet.
     */
    private void onSwitchClicked(View v) {
        switch (viewState) {
            case VIEW_CAMERA:
                viewState = VIEW_MAP;
                if (mapHelper != null) mapHelper.onVisibilityChanged(true);
                arHelper.setLocationEnabled(false);
                if (mapHelper != null) mapHelper.onLocationUpdate(location);
                break;

            case VIEW_MAP:
                viewState = VIEW_CAMERA;
                if (mapHelper != null) mapHelper.onVisibilityChanged(false);
                arHelper.setLocationEnabled(true);
                arHelper.onLocationChanged(location);
                break;

            default:
                return;
        }
        viewSwitcher.showNext();
    }

    /**
     * Runs once the map is ready, so mapHelper stays null until then; every caller checks for
     * that, and setUpMap itself hands the map the newest location.
     */
    private void setUpMap(CameraFragment cameraFragment, GoogleMap map) {
        mapHelper = new HoleInfoController(getContext(), cameraFragment, map);
        mapHelper.setLastLocation(location);
        mapHelper.setCourse(course);
        mapHelper.onVisibilityChanged(true);
        mapHelper.onLocationUpdate(location);
    }

    private void onCourseNearby() {
    }

    /**
     * The fix is stored even before the helpers exist, so setUpMap and later view switches use the
     * newest one. The course is re-sent to the map helper with every fix.
     */
    public void updateLocation(Location location) {
        this.location = location;
        if (mapHelper != null) {
            mapHelper.setLastLocation(this.location);
            mapHelper.setCourse(course);
            mapHelper.onLocationUpdate(this.location);
        }
        if (arHelper != null) arHelper.onLocationChanged(this.location);
    }

    @Override
    public void onOrientation(double tilt) {
        // The gap between the thresholds keeps the view from flapping. From the map, a tilt of 50
        // changes nothing and 20 switches to the camera; from there 60 keeps the camera and 80
        // returns to the map.
        if (tilt < 25 && viewState == VIEW_MAP) {
            viewState = VIEW_CAMERA;
            if (mapHelper != null) mapHelper.onVisibilityChanged(false);
            arHelper.setLocationEnabled(true);
            arHelper.onLocationChanged(location);
        } else if (tilt > 75 && viewState == VIEW_CAMERA) {
            viewState = VIEW_MAP;
            if (mapHelper != null) mapHelper.onVisibilityChanged(true);
            arHelper.setLocationEnabled(false);
            if (mapHelper != null) mapHelper.onLocationUpdate(location);
        } else {
            return;
        }
        viewSwitcher.showNext();
    }

    @Override
    public boolean onBackPressed() {
        // Drops the registry's references, so setLocation no longer reaches this fragment.
        LocationRegistry.clearReferences();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Camera follow is on only in landscape, and the change is skipped if the map is not ready
        // yet.
        if (mapHelper != null) {
            int orientation = newConfig.orientation;
            mapHelper.setCameraFollow(orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v;
        // Registering before reading the fix lets every later setLocation reach this instance.
        LocationRegistry.register(getContext(), this);

        boolean courseFound = false;
        location = LocationRegistry.getLocation();
        if (location != null) {
            List<Course> courses = CourseStorage.loadCourses(getContext());
            if (courses != null) {
                for (int i = 0; i < courses.size(); i++) {
                    Location loc = new Location("");
                    loc.setLatitude(courses.get(i).getLatitude());
                    loc.setLongitude(courses.get(i).getLongitude());
                    // a course counts as nearby within 150 metres
                    if (location.distanceTo(loc) < 150.0F) {
                        courseFound = true;
                        course = courses.get(i);
                        onCourseNearby();
                        // The first course in stored order within range is chosen, not necessarily
                        // the nearest one.
                        break;
                    }
                }
            }
        }

        if (courseFound) {
            v = inflater.inflate(R.layout.play_course, container, false);

            v.findViewById(R.id.switchAR).setOnClickListener(v1 -> onSwitchClicked(v1));

            arHelper = new LocationCameraController();
            CameraFragment cameraFragment = (CameraFragment) getChildFragmentManager().findFragmentById(R.id.camera);
            // If the camera child is missing, the helper gets no camera or distance view, and null
            // is passed on to setUpMap and ArTracker.
            if (cameraFragment != null) {
                arHelper.setCameraFragment(cameraFragment);

                VerticalProgressBarView distanceView = v.findViewById(R.id.distanceHoleMapCam);
                if (distanceView != null) {
                    arHelper.setDistanceView(distanceView);
                }
            }

            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_window);
            // mapHelper stays null until this callback runs.
            mapFragment.getMapAsync(map -> setUpMap(cameraFragment, map));

            arTracker = new ArTracker(getContext(), cameraFragment, location);
            // The tracker reports tilt to onOrientation and receives route updates from the camera
            // helper.
            arTracker.setOrientationListener(this);
            arHelper.setRouteListener(arTracker);

            viewSwitcher = v.findViewById(R.id.viewSwitcher);
            viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
            viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right));
        } else {
            v = inflater.inflate(R.layout.no_course, container, false);
            Toast.makeText(getContext(), getResources().getString(R.string.no_course), Toast.LENGTH_SHORT).show();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tracker made with this view stops reading the sensors.
        if (arTracker != null) arTracker.unregisterListeners();
    }
}
