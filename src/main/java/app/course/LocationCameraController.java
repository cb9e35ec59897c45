/*
 * Connects location updates to the camera overlay of a CameraFragment, which must be set through
 * setCameraFragment before any other method is called. Location forwarding stays off until
 * setLocationEnabled(true).
 */
package app.course;

import android.location.Location;
import android.view.View;

import com.melnerex.golfcoursebuilder.fragment.CameraFragment;
import com.melnerex.golfcoursebuilder.ui.VerticalProgressBarView;

public class LocationCameraController {
    private boolean enabled = false;
    private CameraFragment cameraFragment;

    public void setCameraFragment(CameraFragment cameraFragment) {
        this.cameraFragment = cameraFragment;
    }

    public void setRouteListener(ArTracker arTracker) {
        cameraFragment.getCameraHelper().setSwipeListener(arTracker);
    }

    public void setDistanceView(VerticalProgressBarView distanceView) {
        cameraFragment.getCameraHelper().getOverlay().getDataView().setDistanceBar(distanceView);
    }

    public void setLocationEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A fix is forwarded only when it is non-null, forwarding is enabled, both coordinates are
     * non-zero and the camera is open. Each such fix also makes the overlay visible.
     */
    public void onLocationChanged(Location location) {
        if (location != null && (location.getLatitude() != 0 && location.getLongitude() != 0
                && cameraFragment.getCameraHelper().getCamera() != null && enabled)) {
            cameraFragment.getCameraHelper().getOverlay().setVisibility(View.VISIBLE);
            cameraFragment.getCameraHelper().getOverlay().setLocation(location);
        }
    }
}
