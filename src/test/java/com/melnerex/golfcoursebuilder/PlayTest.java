/*
 * Robolectric tests of the play screen. Each test saves an 18-hole course, and most also add a
 * back camera and simulated sensors, start MainActivity near hole 1's tee and open Play through
 * HomeTest's drawer helper. Fixes passed to App.gps then drive the hole info, map markers and
 * lines, and the camera overlay. Sensor events and touches drive view switching and the overlay's
 * heading and tilt, read back by reflection. Expected values are worked out with
 * Location.distanceTo and bearingTo on fixes made by the same helper.
 */
package com.melnerex.golfcoursebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.melnerex.golfcoursebuilder.activity.MainActivity;
import com.melnerex.golfcoursebuilder.fragment.CameraFragment;
import com.melnerex.golfcoursebuilder.ui.VerticalProgressBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.camera.CameraOverlayView;
import app.camera.CameraPreview;
import app.course.Course;
import app.course.CourseStorage;
import app.course.DistanceUnits;
import app.course2.PlayCourseFragment;

/** Playing a stored course from the drawer's Play: map view, camera view and switching. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Tees are 0.01° of latitude apart, about 1.1 km; each flag lies 0.0027°, about 300 m, north
     * of its tee.
     */
    static final double TEE_STEP = 0.01;
    static final double FLAG_OFFSET = 0.0027;

    /** 18 holes going north, hole h's tee at LAT + (h - 1) * 0.01; odd holes have a fairway. */
    static Course course(int id, String name) {
        // The course origin is the same point as hole 1's tee.
        Course course = new Course(id, name, App.LAT, App.LNG, "");
        for (int h = 1; h <= 18; h++) {
            double tee = App.LAT + (h - 1) * TEE_STEP;
            // Hole 1 is par 5 and every other hole par 4, which the PAR texts rely on.
            course.setHolePar(h, h == 1 ? 5 : 4);
            course.setHoleTee(h, tee, App.LNG);
            course.setHoleFlag(h, tee + FLAG_OFFSET, App.LNG);
            // The fairway point lies halfway between tee and flag in latitude but 0.001° east. A
            // path through it is longer than the straight tee-to-flag line.
            if (h % 2 == 1) course.setHoleFairway(h, tee + FLAG_OFFSET / 2, App.LNG + 0.001);
        }
        return course;
    }

    static Location at(double lat, double lng) {
        return App.fix(lat, lng);
    }

    /**
     * true adds a gyroscope and a rotation-vector sensor; false adds an accelerometer and a
     * magnetic-field sensor. The tests show these two sets feed different orientation paths.
     */
    static void sensors(boolean gyroscope) {
        SensorManager manager = (SensorManager) App.context().getSystemService(Context.SENSOR_SERVICE);
        int[] types = gyroscope ? new int[]{Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR}
                : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD};
        for (int type : types) shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
    }

    /**
     * Sends one reading, stamped with the current elapsed time, to every listener on the default
     * sensor of the type, then idles so the handlers' effects are visible.
     */
    static void sensorEvent(int type, float... values) {
        SensorManager manager = (SensorManager) App.context().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(type)).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        App.idle();
    }

    /**
     * The back camera is registered as camera 0. The player starts 0.0001° (about 11 m) north of
     * hole 1's tee before Play is picked.
     */
    static MainActivity play(boolean gyroscope) {
        CourseStorage.saveCourse(App.context(), course(1, "Lavaux"));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        sensors(gyroscope);
        MainActivity main = App.startMain(App.LAT + 0.0001, App.LNG).get();
        HomeTest.drawer(main, R.id.nav_play);
        return main;
    }

    /**
     * The play map sits in the current screen's child fragment R.id.map_window; the array carries
     * it out of the async callback as in HomeTest.homeMap.
     */
    static GoogleMap playMap(MainActivity main) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) HomeTest.screen(main).getChildFragmentManager().findFragmentById(R.id.map_window))
                .getMapAsync(m -> map[0] = m);
        App.idle();
        return map[0];
    }

    /** Opens the camera as its texture becomes available; the device reports its view angles. */
    static CameraPreview openCamera(MainActivity main) {
        // A 1080 x 1920 texture becoming available opens the camera. The view angles set
        // afterwards give the overlay 1080 px over 60 degrees, that is 18 px per degree across.
        CameraPreview preview = camera(main);
        preview.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        Camera.Parameters parameters = preview.getCamera().getParameters();
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        preview.getCamera().setParameters(parameters);
        return preview;
    }

    static CameraPreview camera(MainActivity main) {
        return ((CameraFragment) HomeTest.screen(main).getChildFragmentManager().findFragmentById(R.id.camera)).getCameraHelper();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The length is tee to flag when the fairway latitude is 0, meaning no fairway was set.
     * Otherwise it is the sum of the tee-to-fairway and fairway-to-flag legs, truncated to whole
     * metres.
     */
    static int holeLength(Course course, int hole) {
        Location tee = at(course.getHoleTee(hole).latitude, course.getHoleTee(hole).longitude);
        Location flag = at(course.getHoleFlag(hole).latitude, course.getHoleFlag(hole).longitude);
        if (course.getHoleFairway(hole).latitude == 0) return (int) flag.distanceTo(tee);
        Location fairway = at(course.getHoleFairway(hole).latitude, course.getHoleFairway(hole).longitude);
        return (int) (flag.distanceTo(fairway) + fairway.distanceTo(tee));
    }

    @Test
    public void holeInfoShowsTheHoleAtTheTeeAndFollowsThePlayer() {
        MainActivity main = play(false);
        assertTrue(HomeTest.screen(main) instanceof PlayCourseFragment);
        Course course = course(1, "Lavaux");
        // Hole 1 has a fairway, so its length is the sum of both legs, longer than the 300 m
        // straight line.
        int length = holeLength(course, 1);
        assertEquals("PAR 5", text(main, R.id.parToPlay));
        assertEquals("PAR 5", text(main, R.id.parToPlayCam));
        assertEquals(length + " m", text(main, R.id.distanceToPlay));
        assertEquals(length + " m", text(main, R.id.distanceToPlayCam));
        assertEquals(R.drawable.number1, shadowOf(((ImageView) main.findViewById(R.id.holeToPlay)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.number1, shadowOf(((ImageView) main.findViewById(R.id.holeToPlayCam)).getDrawable()).getCreatedFromResId());
        VerticalProgressBarView bar = main.findViewById(R.id.distanceHoleMap);
        // The map bar runs from 0 to the hole length; its progress is the distance from the tee,
        // about 111 m for the fix 0.001° north.
        assertEquals(length, bar.getMax());
        assertEquals(View.VISIBLE, bar.getVisibility());

        App.gps(App.LAT + 0.001, App.LNG);
        Location here = at(App.LAT + 0.001, App.LNG);
        assertEquals((int) here.distanceTo(at(App.LAT, App.LNG)), bar.getProgress());

        // At hole 2's tee the hole advances; a hole without fairway is measured tee to flag.
        App.gps(App.LAT + TEE_STEP, App.LNG);
        assertEquals("PAR 4", text(main, R.id.parToPlay));
        assertEquals(holeLength(course, 2) + " m", text(main, R.id.distanceToPlay));
        assertEquals(R.drawable.number2, shadowOf(((ImageView) main.findViewById(R.id.holeToPlay)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void holeChoiceOnlyAdvancesAndRestartsAtTheLastFlag() {
        MainActivity main = play(false);
        // Seventeen steps put the player on hole 18's tee. Moving back to hole 6's tee afterwards
        // leaves hole 18 chosen.
        App.gps(App.LAT + 17 * TEE_STEP, App.LNG);
        assertEquals(R.drawable.number18, shadowOf(((ImageView) main.findViewById(R.id.holeToPlay)).getDrawable()).getCreatedFromResId());
        App.gps(App.LAT + 5 * TEE_STEP, App.LNG);
        assertEquals("an earlier tee does not go back", R.drawable.number18,
                shadowOf(((ImageView) main.findViewById(R.id.holeToPlay)).getDrawable()).getCreatedFromResId());
        // Reaching hole 18's flag restarts the choice at hole 1.
        App.gps(App.LAT + 17 * TEE_STEP + FLAG_OFFSET, App.LNG);
        assertEquals(R.drawable.number1, shadowOf(((ImageView) main.findViewById(R.id.holeToPlay)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void yardsAreShownWhenChosen() {
        // The unit is set both before and after start, and meter is restored at the end since
        // setUnit is a static call.
        DistanceUnits.setUnit(DistanceUnits.DistanceUnit.yard);
        MainActivity main = play(false);
        DistanceUnits.setUnit(DistanceUnits.DistanceUnit.yard);
        App.gps(App.LAT + 0.0001, App.LNG);
        // Yards are metres divided by 0.9144, truncated; for example 300 m shows as 328 Y.
        assertEquals((int) (holeLength(course(1, "Lavaux"), 1) / 0.9144f) + " Y", text(main, R.id.distanceToPlay));
        DistanceUnits.setUnit(DistanceUnits.DistanceUnit.meter);
    }

    @Test
    public void mapFitsTheHoleThenDrawsThePlayerWithLinesToTeeAndFlag() {
        MainActivity main = play(false);
        GoogleMap map = playMap(main);
        List<Marker> markers = map.getMarkers();
        // Right after opening, the map holds only two markers: the tee first and the flag second.
        assertEquals(2, markers.size());
        assertEquals(R.drawable.button_tee, markers.get(0).getIcon().resourceId);
        assertEquals(R.drawable.button_flag, markers.get(1).getIcon().resourceId);
        // Tilt is 60, bearing 0 because the flag is due north of the tee, and the target sits
        // halfway between tee and flag.
        assertEquals(60, map.getCameraPosition().tilt, 0);
        assertEquals("turned from tee to flag (north)", 0, map.getCameraPosition().bearing, 0.5);
        assertEquals(App.LAT + FLAG_OFFSET / 2, map.getCameraPosition().target.latitude, 1e-9);

        // A fix adds the player's marker with a bitmap icon and two lines, yellow first and red
        // second.
        App.gps(App.LAT + 0.001, App.LNG);
        assertEquals(3, map.getMarkers().size());
        assertNotNull(map.getMarkers().get(2).getIcon().bitmap);
        List<Polyline> lines = map.getPolylines();
        assertEquals(2, lines.size());
        assertEquals(Color.YELLOW, lines.get(0).getColor());
        assertEquals(Color.RED, lines.get(1).getColor());

        App.gps(App.LAT + 0.0015, App.LNG);
        // A later fix moves the player's marker and replaces both lines. The first line's second
        // point is the new fix.
        assertEquals("lines are replaced", 2, map.getPolylines().size());
        assertEquals(App.LAT + 0.0015, map.getMarkers().get(2).getPosition().latitude, 1e-9);
        assertEquals(App.LAT + 0.0015, map.getPolylines().get(0).getPoints().get(1).latitude, 1e-9);
    }

    @Test
    public void switchAndTiltWorkBeforeTheMapIsReady() {
        CourseStorage.saveCourse(App.context(), course(1, "Lavaux"));
        sensors(false);
        MainActivity main = App.startMain(App.LAT, App.LNG).get();
        // Play is picked without App.idle, so the switch button and the tilt readings act before
        // the map callback has run.
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_play, 0);
        ViewSwitcher switcher = main.findViewById(R.id.viewSwitcher);
        main.findViewById(R.id.switchAR).performClick();
        // Child 1 of the switcher is the camera view, child 0 the map.
        assertEquals(1, switcher.getDisplayedChild());
        // Phone laid flat: pitch above 75, the map again.
        sensorEvent(Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
        sensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals("PAR 5", text(main, R.id.parToPlay));
    }

    @Test
    public void noCourseNearbyShowsNoCourse() {
        CourseStorage.saveCourse(App.context(), course(1, "Lavaux"));
        MainActivity main = App.startMain(App.LAT + 0.01, App.LNG).get();
        HomeTest.drawer(main, R.id.nav_play);
        // 0.01° (about 1.1 km) from the course origin counts as too far. No play screen is built
        // and a no_course toast is shown.
        assertNull(main.findViewById(R.id.viewSwitcher));
        assertEquals(main.getString(R.string.no_course), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraViewOpensTheBackCameraAndDrawsTheOverlay() {
        MainActivity main = play(false);
        CameraPreview preview = openCamera(main);
        assertNotNull(preview.getCamera());
        CameraOverlayView overlay = preview.getOverlay();
        // The overlay stays invisible until the camera view is switched in.
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        main.findViewById(R.id.switchAR).performClick();
        ViewSwitcher switcher = main.findViewById(R.id.viewSwitcher);
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        App.gps(App.LAT + 0.001, App.LNG);
        assertEquals(App.LAT + 0.001, ((Location) ReflectionHelpers.getField(overlay, "location")).getLatitude(), 1e-9);

        // Layout and draw are needed before the flag view, the preview view's third child, exists
        // and has its margin.
        overlay.layout(0, 0, 1080, 1920);
        overlay.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        View flag = ((android.view.ViewGroup) preview.getView()).getChildAt(2);
        assertNotNull("the flag view is added", flag);
        // A flag straight ahead sits at 540, half of the 1080 px width.
        assertEquals("the flag straight ahead is centred", 540, ((android.view.ViewGroup.MarginLayoutParams) flag.getLayoutParams()).leftMargin);
        VerticalProgressBarView bar = main.findViewById(R.id.distanceHoleMapCam);
        Location here = at(App.LAT + 0.001, App.LNG);
        // The camera bar's maximum is the straight tee-to-flag distance, not the fairway path used
        // by the map bar.
        assertEquals((int) at(App.LAT, App.LNG).distanceTo(at(App.LAT + FLAG_OFFSET, App.LNG)), bar.getMax());
        assertEquals((int) here.distanceTo(at(App.LAT, App.LNG)), bar.getProgress());

        // North of the flag, facing 179 degrees: the flag at bearing -179 lies 2 degrees right.
        App.gps(App.LAT + 0.005, App.LNG + 0.0001);
        Location north = at(App.LAT + 0.005, App.LNG + 0.0001);
        float bearing = north.bearingTo(at(App.LAT + FLAG_OFFSET, App.LNG));
        overlay.setOrientation(179, 0, 0);
        overlay.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        // The flag's offset is (bearing + 360 - 179) degrees at 18 px per degree. With a bearing
        // near -179 that is about 2 degrees, about 36 px right of 540, within 1 px.
        assertEquals(540 + (int) ((bearing + 360 - 179) * 1080 / 60f),
                ((android.view.ViewGroup.MarginLayoutParams) flag.getLayoutParams()).leftMargin, 1);

        main.findViewById(R.id.switchAR).performClick();
        assertEquals(0, switcher.getDisplayedChild());
    }

    @Test
    public void tiltSwitchesViewsAndSensorsTurnTheOverlay() {
        MainActivity main = play(false);
        openCamera(main);
        ViewSwitcher switcher = main.findViewById(R.id.viewSwitcher);
        CameraOverlayView overlay = camera(main).getOverlay();

        // Phone held up, its top tilted 30 degrees away: pitch -30, the camera view.
        sensorEvent(Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
        // 8.496 is 9.81 x cos 30° and -4.905 is -9.81 x sin 30°: gravity for a top tilted 30
        // degrees back.
        sensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 8.496f, -4.905f);
        assertEquals(1, switcher.getDisplayedChild());

        // Laid flat, smoothed over several readings: pitch above 75, the map again.
        for (int i = 0; i < 2; i++) sensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        // Two flat readings are not enough to move the smoothed pitch past 75; the 30 that follow
        // are.
        assertEquals("smoothing holds the view for a few readings", 1, switcher.getDisplayedChild());
        for (int i = 0; i < 30; i++) sensorEvent(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        assertEquals(0, switcher.getDisplayedChild());

        // Back closes the play screen, and every sensor listener is unregistered.
        main.onBackPressed();
        App.idle();
        SensorManager manager = (SensorManager) App.context().getSystemService(Context.SENSOR_SERVICE);
        assertTrue("closing the screen releases the sensors", shadowOf(manager).getListeners().isEmpty());
    }

    @Test
    public void rotationVectorIsUsedWhereAGyroscopeExistsAndSwipesTurnTheHeading() {
        MainActivity main = play(true);
        CameraPreview preview = openCamera(main);
        CameraOverlayView overlay = preview.getOverlay();
        // Turned -120 degrees about the device's x axis: pitch -30, facing south.
        sensorEvent(Sensor.TYPE_ROTATION_VECTOR, -0.8660254f, 0f, 0f, 0.5f);
        double azimuth = ReflectionHelpers.getField(overlay, "azimuth");
        assertEquals(180, azimuth, 5);
        assertEquals(1, ((ViewSwitcher) main.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        // A change of at most 5 degrees is not pushed.
        sensorEvent(Sensor.TYPE_ROTATION_VECTOR, -0.8746197f, 0f, 0f, 0.4848096f);
        // This reading is a -122° turn, that is pitch -32. Pitch staying at -30 shows the 2-degree
        // change was dropped.
        assertEquals(-30, (double) ReflectionHelpers.getField(overlay, "pitch"), 0.01);

        View view = preview.getView();
        long now = SystemClock.uptimeMillis();
        // A 100 px drag to the right lowers the azimuth by exactly 1 degree. The following 150 px
        // drag to the left brings it back to the start value.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 505, 0));
        assertEquals(azimuth - 1, (double) ReflectionHelpers.getField(overlay, "azimuth"), 1e-3);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, 505, 0));
        assertEquals(azimuth, (double) ReflectionHelpers.getField(overlay, "azimuth"), 1e-3);

        // Landscape (rotation 90), the phone's top to the west, the camera level to the north.
        shadowOf(((android.view.WindowManager) main.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(android.view.Surface.ROTATION_90);
        // This quaternion, read with the display at rotation 90, gives pitch 0 and roll 0.
        sensorEvent(Sensor.TYPE_ROTATION_VECTOR, 0.5f, -0.5f, 0.5f, 0.5f);
        assertEquals(0, (double) ReflectionHelpers.getField(overlay, "pitch"), 0.01);
        assertEquals(0, (double) ReflectionHelpers.getField(overlay, "roll"), 0.01);
    }

    @Test
    public void landscapeInvertsTheOverlayCurveAndBackEndsPlay() {
        CourseStorage.saveCourse(App.context(), course(1, "Lavaux"));
        ActivityController<MainActivity> controller = App.startMain(App.LAT, App.LNG);
        MainActivity main = controller.get();
        HomeTest.drawer(main, R.id.nav_play);
        // The overlay's data view is taken before the change; after the landscape configuration
        // change its inverted field is true.
        Object dataView = camera(main).getOverlay().getDataView();
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue(ReflectionHelpers.getField(dataView, "inverted"));

        // Back leaves play and sets LocationRegistry's static playFragmentRef to null.
        main.onBackPressed();
        App.idle();
        assertFalse(HomeTest.screen(main) instanceof PlayCourseFragment);
        assertNull(ReflectionHelpers.getStaticField(app.course2.LocationRegistry.class, "playFragmentRef"));
    }
}
