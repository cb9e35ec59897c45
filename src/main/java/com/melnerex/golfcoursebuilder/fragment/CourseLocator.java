/*
 * Keeps shared static state that turns the device location into a local list of nearby courses.
 * The first updateLocation call starts two one-time loads: the Realm course table on a new thread,
 * and a remote spreadsheet through JsonFetchTask. Each load saves, through CourseStorage, every
 * course within 50 km of lastLocation. Fragments and the context are held through weak references
 * so they can be collected. setContext must be called first or nothing is saved, and
 * clearFragments drops the references. Every location update is also forwarded to the live build
 * fragment.
 */
package com.melnerex.golfcoursebuilder.fragment;

import android.content.Context;
import android.location.Location;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Course;

import app.course.CourseStorage;

import app.course2.BuildCourseFragment;

import utils.JsonFetchTask;

public final class CourseLocator {
    private static WeakReference<BuildCourseFragment> buildFragmentRef;
    private static WeakReference<Context> contextRef;
    private static WeakReference<HomeFragment> homeFragmentRef;
    private static Location lastLocation;
    /**
     * Realm results set from loadCoursesFromRealm or setCourses and read when distances are
     * computed.
     */
    private static RealmResults<Course> courses;
    /**
     * Set to true once and never reset here, so the two loads run at most once per process.
     */
    private static boolean loadStarted;

    public static void setCourses(RealmResults<Course> courses) {
        CourseLocator.courses = courses;
    }

    public static void setBuildFragment(BuildCourseFragment fragment) {
        buildFragmentRef = new WeakReference<>(fragment);
    }


    public static void setHomeFragment(HomeFragment fragment) {
        homeFragmentRef = new WeakReference<>(fragment);
    }


    /**
     * Also resets HomeFragment's build reference so a new build screen can be opened.
     */
    public static void clearFragments() {
        // Dropping the context also stops any load still running from saving courses.
        buildFragmentRef = null;
        contextRef = null;
        if (homeFragmentRef != null) {
            HomeFragment home = homeFragmentRef.get();

            if (home != null) {
                home.clearBuildFragment();
            }
        }
    }


    public static Location getLastLocation() {
        return lastLocation;
    }


    public static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }


    /**
     * Closes the Realm instance on every path, as try-with-resources would: on an exception, a
     * close error is added as suppressed and the original is rethrown. Results that are not yet
     * loaded end the call with nothing saved.
     */
    private static void loadCoursesFromRealm() {
        Realm realm = Realm.getDefaultInstance();
        Throwable throwable = null;

        try {
            RealmResults<Course> courses = realm.where(Course.class).findAll();
            if (!courses.isLoaded()) {
                return;
            }
            setCourses(courses);
            notifyNearbyCourses();
        } catch (Throwable e) {
            throwable = e;
            throw e;
        } finally {
            if (realm != null) {
                if (throwable != null) {
                    try {
                        realm.close();
                    } catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                } else {
                    realm.close();
                }
            }
        }
    }

    private static void notifyNearbyCourses() {
        // A zero latitude or longitude is treated as no real fix, and nothing is saved. Nor is
        // anything saved once clearFragments has dropped the context, or the context was collected.
        Context context = contextRef == null ? null : contextRef.get();
        if (context == null || lastLocation.getLatitude() == 0.0D || lastLocation.getLongitude() == 0.0D) {
            return;
        }
        // Earth's mean radius of 6371 km times ten, so c * r is the distance in tenths of a
        // kilometre.
        double r = 63710.0D;

        double deltaLat;
        double deltaLon;

        for (int i = 0; i < courses.size(); ++i) {
            deltaLat = Math.toRadians(courses.get(i).getLatitude()
                    - lastLocation.getLatitude());
            deltaLon = Math.toRadians(courses.get(i).getLongitude()
                    - lastLocation.getLongitude());
            double lastLocationLatitudeInRadians = Math.toRadians(lastLocation.getLatitude());
            double clubLatitudeInRadians = Math.toRadians(courses.get(i).getLatitude());
            double halfLat = deltaLat / 2.0D;
            // Haversine formula: a is the squared half-chord between the two points and c the
            // central angle in radians.
            double a = Math.sin(halfLat) * Math.sin(halfLat) +
                    Math.cos(clubLatitudeInRadians) * Math.cos(lastLocationLatitudeInRadians)
                            * Math.sin(deltaLon / 2.0D) * Math.sin(deltaLon / 2.0D);
            double c = 2.0D * Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a));

            // convert to kilometers with one digit after decimal dot
            double distance = Math.floor(c * r) / 10.0D;
            // Example: c = 0.001 gives c * r = 63.71, which is floored to 63, so distance is 6.3
            // km and the course is saved; anything from 50.0 km up is skipped.
            if (distance < 50.0D) {
                // Save in internal storage
                String info = courses.get(i).getAddress() + "\n" +
                        courses.get(i).getCity() + "\n" +
                        courses.get(i).getCountry();

                // The address, city and country were joined into one newline-separated string
                // above; CourseStorage receives a new course object built from the Realm row.
                app.course.Course nearbyCourse = new app.course.Course(1, courses.get(i).getName(),
                        courses.get(i).getLatitude(),
                        courses.get(i).getLongitude(),
                        info);

                CourseStorage.saveCourse(context, nearbyCourse);
            }
        }
    }

    /**
     * Expects each row's cells 1 to 4 to hold the name, latitude, longitude and the holes string
     * that deserializeHoles reads. A malformed row aborts the rest of the parse. Without a live
     * context nothing is saved.
     */
    private static void parseSheetRows(JSONObject response) {
        Context context = contextRef == null ? null : contextRef.get();
        if (context == null) return;
        try {
            JSONArray rows = response.getJSONArray("rows");

            for(int i = 0; i < rows.length(); ++i) {
                JSONObject row = rows.getJSONObject(i);
                JSONArray cols = row.getJSONArray("c");
                String name = cols.getJSONObject(1).getString("v");
                double latitude = cols.getJSONObject(2).getDouble("v");
                double longitude = cols.getJSONObject(3).getDouble("v");
                String holes = cols.getJSONObject(4).getString("v");
                Location courseLocation = new Location("");
                courseLocation.setLatitude(latitude);
                courseLocation.setLongitude(longitude);

                // distanceTo measures in metres, so 50000 matches the 50 km limit used for Realm
                // courses.
                if (lastLocation.distanceTo(courseLocation) < 50000.0F) {
                    app.course.Course c = new app.course.Course(2,
                            name, latitude, longitude, "");
                    // Unlike Realm courses, spreadsheet rows bring hole data and an empty info
                    // string.
                    c.deserializeHoles(holes);
                    CourseStorage.saveCourse(context, c);
                }
            }
        } catch (JSONException e) {
            // Courses saved before the failing row stay saved.
            e.printStackTrace();
        }
    }

    /**
     * Both clear methods do nothing when no build fragment was registered or it has been
     * collected.
     */
    public static void clearDetailFragmentIfAlive() {
        if (buildFragmentRef != null) {
            BuildCourseFragment frag = buildFragmentRef.get();
            if (frag != null) {
                frag.clearDetailFragment();
            }
        }
    }

    public static void clearEditFragmentIfAlive() {
        if (buildFragmentRef != null) {
            BuildCourseFragment frag = buildFragmentRef.get();
            if (frag != null) {
                frag.clearEditFragment();
            }
        }
    }

    /**
     * The first call starts both loads exactly once. Later calls only update lastLocation and
     * forward it to the build screen.
     */
    public static void updateLocation(Location loc) {
        // Stored before the loads start so both filters measure from this location.
        lastLocation = loc;
        if (!loadStarted) {
            loadStarted = true;
            // The Realm load runs on a new thread, while the spreadsheet fetch is handed to
            // JsonFetchTask, whose callback parses the rows.
            new Thread(() -> {
                loadCoursesFromRealm();
            }).start();
            JsonFetchTask task = new JsonFetchTask((response) -> parseSheetRows(response));
            task.execute("https://spreadsheets.google.com/tq?key=YOUR_SPREADSHEET_KEY");
        }

        // Every location, not only the first, reaches a live build fragment.
        if (buildFragmentRef != null) {
            BuildCourseFragment buildFragment = buildFragmentRef.get();
            if (buildFragment != null) {
                buildFragment.updateLocation(loc);
            }
        }
    }
}
