/*
 * Test helpers that prepare the app under Robolectric. They reset static state, grant permissions,
 * feed GPS fixes through the shadow LocationManager, and run the main looper's pending work.
 * startMain chains these steps in order: static state is reset first, then permissions are granted
 * and a fix is delivered, and only then is MainActivity built, so it starts with both in place.
 */
package com.melnerex.golfcoursebuilder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;


import com.melnerex.golfcoursebuilder.activity.MainActivity;
import com.melnerex.golfcoursebuilder.fragment.CourseLocator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.course.DistanceUnits;
import app.course2.LocationRegistry;

/** Starts the app as a user would: permissions granted, GPS on with a fix, then MainActivity. */
public final class App {
    /**
     * The default test position; tests move it by thousandths of a degree to step along a hole.
     */
    public static final double LAT = 46.5197;
    public static final double LNG = 6.6323;

    private App() {
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets what earlier tests left in the app's static state. */
    public static void reset() {
        // These fields are set by reflection using their names as strings, so renaming them in
        // CourseLocator or LocationRegistry breaks this only at run time.
        ReflectionHelpers.setStaticField(CourseLocator.class, "loadStarted", false);
        ReflectionHelpers.setStaticField(CourseLocator.class, "lastLocation", null);
        ReflectionHelpers.setStaticField(LocationRegistry.class, "location", null);
        // Units go back to unlocked meters, which assertions such as "111 m" depend on.
        DistanceUnits.setUnit(DistanceUnits.DistanceUnit.meter);
        DistanceUnits.setUnitsLocked(false);
    }

    public static void grantAll() {
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    public static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both the wall-clock and the elapsed-realtime stamps are set to the current moment of the
        // simulated clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Gives the GPS a fix, 5 s (its update interval) after the last one. */
    public static void gps(double lat, double lng) {
        // Each call advances the simulated clock first, so back-to-back calls to gps still deliver
        // fixes 5 s apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled on every call, so tests never have to enable it themselves.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix(lat, lng));
        // Runs the location callbacks posted to the main looper before returning, so callers can
        // assert on their effects right away.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity with every permission granted and a GPS fix at (lat, lng), maps ready. */
    public static ActivityController<MainActivity> startMain(double lat, double lng) {
        reset();
        grantAll();
        gps(lat, lng);
        // setup runs create, start, postCreate, resume and visible; the idle after it runs the
        // work those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }
}
