/*
 * Draws the user's position and every stored course as markers on a hybrid map and keeps the
 * camera centred on the user. Positions can arrive before the map exists, so showLocation always
 * stores the latest one and setMap replays it. A redraw clears the whole map and rebuilds all
 * markers. It is skipped while the user stays within 2000 m of the last drawn point and no course
 * has been added.
 */
package app.course;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melnerex.golfcoursebuilder.R;

import java.util.List;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapHelper {

    private final Context context;
    /**
     * Drawing only happens while true; it starts true.
     */
    private boolean tracking;
    private GoogleMap map;
    private Location location;
    /**
     * Position the current markers were drawn around; null until the first draw, which forces one.
     */
    private Location drawnLocation;
    /**
     * Number of course markers last drawn, compared with the stored course count to detect added
     * courses.
     */
    private int markerCount = 0;

    public MapHelper(Context context) {
        this.context = context;
        this.tracking = true;
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * Expects a non-null map, since its UI settings are read at once.
     */
    public void setMap(GoogleMap value) {
        map = value;
        UiSettings settings = value.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setZoomControlsEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        if (location != null) {
            showLocation(location);
        }
    }

    void showLocation(Location loc) {
        location = loc;
        // The position is stored before this check, so setMap can replay even a fix that is not
        // drawn now.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) return;
        if (map != null && tracking) {
            List<Course> courses = CourseStorage.loadCourses(context);
            // Skip redrawing while close by the position last drawn and no new courses were added
            if (courses == null || drawnLocation == null
                    || !(Double.compare(location.distanceTo(drawnLocation), 2000) < 0
                    && courses.size() <= markerCount)) {
                // Example: drawn 1500 m away with 4 courses and markerCount 4 skips. Moving to
                // 2500 m or adding a fifth course redraws, and a null course list always redraws.
                map.clear();
                markerCount = 0;
                // A copy, since the location listener updates its fix in place
                drawnLocation = new Location(location);
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                MarkerOptions marker = new MarkerOptions()
                        .position(latLng)
                        .title(context.getResources().getString(R.string.here));
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.its_me));
                map.addMarker(marker);
                if (courses != null) {
                    for (int i = 0; i < courses.size(); i ++) {
                        LatLng courseLatLng = new LatLng(courses.get(i).getLatitude(),
                                courses.get(i).getLongitude());
                        marker = new MarkerOptions()
                                .position(courseLatLng)
                                .title(courses.get(i).getName()).snippet(courses.get(i).getCourseCode());
                        // The course with id 1 gets its own icon; every other course gets the
                        // shared one.
                        marker.icon(BitmapDescriptorFactory.fromResource(courses.get(i).getId() == 1
                            ? R.drawable.golf_favorite : R.drawable.golf_shared_favorite));
                        map.addMarker(marker);
                        markerCount ++;
                    }
                }
                // Returning null from getInfoWindow keeps the default bubble frame, and
                // getInfoContents fills it with the bold centred title over the grey snippet, the
                // course code.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        LinearLayout view = new LinearLayout(context);
                        view.setOrientation(LinearLayout.VERTICAL);
                        TextView tv = new TextView(context);
                        tv.setTextColor(Color.BLACK);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTypeface(null, Typeface.BOLD);
                        tv.setText(marker.getTitle());
                        TextView tv1 = new TextView(context);
                        tv1.setTextColor(Color.GRAY);
                        tv1.setText(marker.getSnippet());
                        view.addView(tv);
                        view.addView(tv1);
                        return view;
                    }
                });

                // Keeps the user's zoom and bearing but never zooms out below level 16: a zoom of
                // 12 becomes 16, while 18 stays 18.
                float zoom = map.getCameraPosition().zoom;
                if (zoom < 16) {
                    zoom = 16;
                }
                float bearing = map.getCameraPosition().bearing;

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(zoom)
                        .bearing(bearing)
                        .tilt(90)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }
}
