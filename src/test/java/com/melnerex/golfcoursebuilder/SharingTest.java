/*
 * Exercises how nearby courses reach CourseStorage: from a golf_list.realm file in the app's files
 * directory, from a shared sheet, and back to that sheet when a course is completed on the build
 * screen. startServer calls CourseSheetServer.startLocal before each test, and the tests expect a
 * row posted to FORM with FormResponseTask to show up in what SHEET returns. Results arrive off
 * the test thread, so awaitStored and the sheet loop poll with short sleeps instead of asserting
 * at once. Two tests reach CourseLocator's private static lastLocation and parseSheetRows by
 * reflection to feed it a table directly.
 */
package com.melnerex.golfcoursebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.melnerex.golfcoursebuilder.activity.MainActivity;
import com.melnerex.golfcoursebuilder.fragment.CourseLocator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.course.Course;
import app.course.CourseStorage;
import server.CourseSheetServer;
import utils.JsonFetchTask;
import z3.FormResponseTask;

/** Nearby courses from the local database and the shared sheet; completed courses are posted. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    static final String FORM = "https://docs.google.com/forms/d/FORM_ID/formResponse";
    static final String SHEET = "https://spreadsheets.google.com/tq?key=YOUR_SPREADSHEET_KEY";

    @Before
    public void startServer() throws Exception {
        CourseSheetServer.startLocal();
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s plus the idle time), calling App.idle each
     * round so pending work can finish; returns null if the course never appears, which lets a
     * test assert that it stays absent.
     */
    static Course awaitStored(String name) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            App.idle();
            Course course = BuildTest.stored(name);
            if (course != null) return course;
            Thread.sleep(25);
        }
        return null;
    }

    /**
     * Fetches the raw sheet text, so a test can check what was posted; try-with-resources closes
     * the stream.
     */
    static String sheet() throws Exception {
        try (InputStream in = new URL(SHEET).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void localDatabaseCoursesWithinFiftyKilometresAreStored() throws Exception {
        // The file is written before the main screen starts, so it is there to be read at start.
        // Near sits 0.3° north of the start point and Far 0.5°; at about 111 km per degree of
        // latitude they are about 33 km and 55 km away, on either side of the 50 km limit.
        try (FileWriter out = new FileWriter(new File(App.context().getFilesDir(), "golf_list.realm"))) {
            out.write("{\"Course\": [{\"name\": \"Near\", \"latitude\": " + (App.LAT + 0.3) + ", \"longitude\": " + App.LNG
                    + ", \"address\": \"Route 1\", \"city\": \"Lutry\", \"country\": \"Switzerland\"},"
                    + "{\"name\": \"Far\", \"latitude\": " + (App.LAT + 0.5) + ", \"longitude\": " + App.LNG
                    + ", \"address\": \"\", \"city\": \"\", \"country\": \"\"}]}");
        }
        App.startMain(App.LAT, App.LNG);
        Course near = awaitStored("Near");
        assertNotNull(near);
        // The first course stored from the file gets id 1.
        assertEquals(1, near.getId());
        // Address, city and country are joined with newlines into the course code.
        assertEquals("Route 1\nLutry\nSwitzerland", near.getCourseCode());
        assertNull("about 55 km away", BuildTest.stored("Far"));
    }

    @Test
    public void aFirstFixAtZeroStoresNothing() throws Exception {
        try (FileWriter out = new FileWriter(new File(App.context().getFilesDir(), "golf_list.realm"))) {
            // Null Island lies 0.1° north and 0.1° east of the fix, about 16 km away (0.1 × √2 ×
            // 111), so distance alone would keep it; the test expects a fix at 0,0 to store
            // nothing.
            out.write("{\"Course\": [{\"name\": \"Null Island\", \"latitude\": 0.1, \"longitude\": 0.1}]}");
        }
        App.startMain(0, 0);
        assertNull(awaitStored("Null Island"));
    }

    @Test
    public void sharedCoursesNearbyArriveWithTheirHolesAndArePlayable() throws Exception {
        // Shared courses sit 5° south of App.LAT; Sheet Far lies one degree, about 111 km, north
        // of Sheet Near and so outside the range.
        double lat = App.LAT - 5;
        Course shared = PlayTest.course(1, "Sheet Near");
        // .get() waits for each post to finish, so both rows exist before the main screen fetches.
        new FormResponseTask().execute(FORM, "Sheet Near", String.valueOf(lat), String.valueOf(App.LNG),
                shared.serializeHoles()).get();
        new FormResponseTask().execute(FORM, "Sheet Far", String.valueOf(lat + 1), String.valueOf(App.LNG),
                shared.serializeHoles()).get();
        // A same-named local course with id 1 is stored first; StorageTest shows such a course is
        // kept against another id 1 but replaced by one with id 2.
        CourseStorage.saveCourse(App.context(), new Course(1, "Sheet Near", lat, App.LNG, "old"));

        MainActivity main = App.startMain(lat, App.LNG).get();
        Course stored = awaitStored("Sheet Near");
        // The local copy is already stored, so awaitStored returns it at once; polling goes on
        // until the shared copy with id 2 has replaced it.
        for (int i = 0; i < 200 && stored.getId() != 2; i++) stored = awaitStored("Sheet Near");
        assertEquals("a same-named course is replaced by the shared one", 2, stored.getId());
        // The holes survive the round trip through the sheet: par and flag of hole 1 match the
        // posted course.
        assertEquals(5, stored.getHolePar(1));
        assertEquals(shared.getHoleFlag(1).latitude, stored.getHoleFlag(1).latitude, 1e-9);
        assertNull(BuildTest.stored("Sheet Far"));

        HomeTest.drawer(main, R.id.nav_play);
        assertEquals("PAR 5", PlayTest.text(main, R.id.parToPlay));
    }

    @Test
    public void aMalformedRowStopsTheSheetWithoutACrash() throws Exception {
        // parseSheetRows needs a context and a last location; both are set directly instead of
        // starting the main screen.
        CourseLocator.setContext(App.context());
        ReflectionHelpers.setStaticField(CourseLocator.class, "lastLocation", App.fix(App.LAT, App.LNG));
        String holes = PlayTest.course(2, "x").serializeHoles();
        // Three rows of cells holding id, name, latitude, longitude and holes; the middle row has
        // "north" as its latitude.
        JSONObject table = new JSONObject("{\"rows\": ["
                + "{\"c\": [{\"v\": \"1\"}, {\"v\": \"Before\"}, {\"v\": \"" + App.LAT + "\"}, {\"v\": \"" + App.LNG + "\"}, {\"v\": \"" + holes + "\"}]},"
                + "{\"c\": [{\"v\": \"2\"}, {\"v\": \"Broken\"}, {\"v\": \"north\"}, {\"v\": \"" + App.LNG + "\"}, {\"v\": \"" + holes + "\"}]},"
                + "{\"c\": [{\"v\": \"3\"}, {\"v\": \"After\"}, {\"v\": \"" + App.LAT + "\"}, {\"v\": \"" + App.LNG + "\"}, {\"v\": \"" + holes + "\"}]}]}");
        ReflectionHelpers.callStaticMethod(CourseLocator.class, "parseSheetRows",
                ReflectionHelpers.ClassParameter.from(JSONObject.class, table));
        // Parsing stops at the unreadable row: Before is stored, Broken and After are not, and no
        // exception escapes.
        assertNotNull(BuildTest.stored("Before"));
        assertNull(BuildTest.stored("Broken"));
        assertNull(BuildTest.stored("After"));

        // The build screen closed before the answer came: nothing is stored, and nothing crashes.
        CourseLocator.clearFragments();
        ReflectionHelpers.callStaticMethod(CourseLocator.class, "parseSheetRows",
                ReflectionHelpers.ClassParameter.from(JSONObject.class, new JSONObject(table.toString().replace("Before", "Later"))));
        assertNull(BuildTest.stored("Later"));
    }

    @Test
    public void aFailedFetchIsLoggedAndHandsNothingOn() throws Exception {
        // A one-element array lets the lambda record the call, since a captured local must be
        // effectively final.
        boolean[] called = new boolean[1];
        // The fetch goes to port 1 on the loopback address, where the test expects it to fail;
        // .get() waits for the background part and App.idle lets any callback run before the
        // check.
        new JsonFetchTask(table -> called[0] = true).execute("http://127.0.0.1:1/tq").get();
        App.idle();
        assertFalse(called[0]);
        // The failure must leave an ERROR entry under the JsonFetchTask tag.
        assertTrue(ShadowLog.getLogsForTag("JsonFetchTask").stream().anyMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void aCompletedCourseIsPostedAndReachesAnotherUser() throws Exception {
        double lat = App.LAT + 2;
        Course course = new Course(1, "Posted Links", lat, App.LNG, "");
        // Each hole is filled, then hole 18's flag is put at 0,0, which this test treats as unset;
        // isComplete is checked once the course comes back.
        for (int h = 1; h <= 18; h++) {
            course.setHolePar(h, 4);
            course.setHoleTee(h, lat + h * 0.001, App.LNG);
            course.setHoleFlag(h, lat + h * 0.001 + 0.0005, App.LNG);
        }
        course.setHoleFlag(18, 0, 0);
        CourseStorage.saveCourse(App.context(), course);
        // The build screen opens 0.5° (about 55 km) north of the course.
        MainActivity main = BuildTest.openBuild(lat + 0.5, App.LNG);
        BuildTest.tap(main, 1);
        BuildTest.course(main).getView().findViewById(R.id.buttonFlag).performClick();
        // lat + 0.0185 is the flag position the loop would have given hole 18 (18 × 0.001 +
        // 0.0005), so this fix supplies the missing flag.
        App.gps(lat + 0.0185, App.LNG);
        String rows = "";
        // Polls the sheet up to 200 times, 25 ms apart, until the posted row shows up.
        for (int i = 0; i < 200 && !rows.contains("Posted Links"); i++) {
            Thread.sleep(25);
            rows = sheet();
        }
        assertTrue(rows.contains("Posted Links"));
        // The row must carry the holes string of the stored course, which now includes hole 18's
        // flag.
        assertTrue(rows.contains(BuildTest.stored("Posted Links").serializeHoles()));

        // Emptying local storage means Posted Links can only come back from the sheet when the
        // main screen starts at its position.
        CourseStorage.saveCourses(App.context(), new ArrayList<>());
        App.startMain(lat, App.LNG);
        Course received = awaitStored("Posted Links");
        assertNotNull(received);
        // It comes back with id 2, the id the shared courses in these tests arrive with, and
        // complete.
        assertEquals(2, received.getId());
        assertTrue(received.isComplete());
    }
}
