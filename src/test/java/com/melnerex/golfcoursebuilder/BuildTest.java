/*
 * Exercises the Build screen through MainActivity: the course list, creating a course, choosing
 * pars, recording tee, fairway and flag positions from GPS fixes, stepping through holes, deleting
 * a course and the detail screen. The helpers open Build from the drawer after a full start, click
 * list rows, read the hole summary panels and fetch the builder's map. stored reads courses back
 * from CourseStorage, so each step's saving is checked on disk rather than on screen. Tests move
 * the fix with App.gps and run posted work with App.idle.
 */
package com.melnerex.golfcoursebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.melnerex.golfcoursebuilder.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.course.Course;
import app.course.CourseStorage;
import app.course.DistanceUnits;
import app.course2.BuildCourseFragment;
import app.course2.CourseDetailFragment;
import app.course2.HoleBuilderFragment;

/** Building a course from the drawer's Build. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    static MainActivity openBuild(double lat, double lng) {
        MainActivity main = App.startMain(lat, lng).get();
        HomeTest.drawer(main, R.id.nav_build);
        return main;
    }

    static ListView list(MainActivity main) {
        return main.findViewById(R.id.listBuild);
    }

    static void tap(MainActivity main, int position) {
        ListView list = list(main);
        // The row view comes straight from the adapter, so no layout pass is needed, and the
        // position is also passed as the id. The idle afterwards lets the fragment transaction the
        // click starts take effect.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        App.idle();
    }

    static Fragment course(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.f_course);
    }

    static String text(View root, int panel) {
        RelativeLayout synthesis = root.findViewById(R.id.holeSynthesis);
        // Each panel of holeSynthesis is a RelativeLayout whose first child holds the text read
        // here. The tests read panel 1 for the par and panel 2 for the tee position.
        return ((TextView) ((RelativeLayout) synthesis.getChildAt(panel)).getChildAt(0)).getText().toString();
    }

    static void choosePars(View builder, int par) {
        TableLayout table = builder.findViewById(R.id.par_table);
        // Any par other than 3 or 4 picks the par-5 choice.
        int choice = par == 3 ? R.id.par3Choice : par == 4 ? R.id.par4Choice : R.id.par5Choice;
        // One click per row of the 18-row par table, so every hole gets the same par.
        for (int row = 0; row < 18; row++) {
            table.getChildAt(row).findViewById(choice).performClick();
        }
        App.idle();
    }

    static GoogleMap builderMap(Fragment builder) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) builder.getChildFragmentManager().findFragmentById(R.id.manualMapFragment)).getMapAsync(m -> map[0] = m);
        App.idle();
        return map[0];
    }

    static Course stored(String name) {
        List<Course> courses = CourseStorage.loadCourses(App.context());
        // A null from loadCourses counts as no courses, and the first course with a matching name
        // is returned.
        for (Course c : courses == null ? List.<Course>of() : courses) {
            if (c.getName().equals(name)) return c;
        }
        return null;
    }

    @Test
    public void listShowsNewCourseFirstThenStoredCoursesByName() {
        // The courses are saved Z first and A second, so a list showing Alpha before Zeta proves
        // it sorts by name.
        CourseStorage.saveCourse(App.context(), new Course(1, "Zeta", App.LAT, App.LNG, ""));
        CourseStorage.saveCourse(App.context(), new Course(2, "Alpha", App.LAT, App.LNG, ""));
        MainActivity main = openBuild(App.LAT, App.LNG);
        ListView list = list(main);
        // Three rows: the new-course entry on top plus the two stored courses.
        assertEquals(3, list.getAdapter().getCount());
        String[] expected = {main.getString(R.string.new_course), "Alpha", "Zeta"};
        for (int i = 0; i < 3; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            assertEquals(expected[i], row.getText().toString());
        }
    }

    @Test
    public void withoutAFixTheListStaysEmpty() {
        // There is no gps call, so the app has no fix, and the activity is only created and
        // started.
        App.reset();
        App.grantAll();
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).create().start().get();
        HomeTest.drawer(main, R.id.nav_build);
        // Without a fix the list gets no adapter at all, and a toast reports that the GPS is
        // awaited.
        assertNull(list(main).getAdapter());
        assertEquals(main.getString(R.string.gps_awaiting), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newCourseIsStoredOnceAndItsParsThenPointsAreMapped() {
        MainActivity main = openBuild(App.LAT, App.LNG);
        // Tapping row 0 stores one course under the default name at the fix's latitude, while the
        // new-course entry stays on top of the list.
        tap(main, 0);
        List<Course> courses = CourseStorage.loadCourses(main);
        assertEquals(1, courses.size());
        assertEquals(main.getString(R.string.course_name), courses.get(0).getName());
        assertEquals(App.LAT, courses.get(0).getLatitude(), 1e-9);
        assertEquals(main.getString(R.string.new_course), ((TextView) list(main).getAdapter().getView(0, null, list(main))).getText().toString());
        Fragment builder = course(main);
        assertTrue(builder instanceof HoleBuilderFragment);
        View view = builder.getView();
        assertEquals(18, ((TableLayout) view.findViewById(R.id.par_table)).getChildCount());

        ((EditText) view.findViewById(R.id.manualCourseName)).setText("Lavaux");
        // After all 18 pars are set, the par table hides, the map section shows, panel 1 reads Par
        // 4, and the course is saved under the typed name with hole 18 at par 4.
        choosePars(view, 4);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.manualDefPar).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.manualDefMap).getVisibility());
        assertEquals("Par 4", text(view, 1));
        Course lavaux = stored("Lavaux");
        assertNotNull("saved under the typed name", lavaux);
        assertEquals(4, lavaux.getHolePar(18));

        GoogleMap map = builderMap(builder);
        // Pressing Tee starts the pulse and hides Flag. The next fix, 0.001 degree north, stops
        // the pulse and becomes hole 1's tee. It also shows Fairway and Flag, adds a
        // current-location marker last and sets the camera zoom to 19.
        view.findViewById(R.id.buttonTee).performClick();
        Animator pulse = ReflectionHelpers.getField(builder, "teeAnimator");
        assertTrue("the button pulses until the fix", pulse.isStarted());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.buttonFlag).getVisibility());
        App.gps(App.LAT + 0.001, App.LNG);
        assertFalse(pulse.isStarted());
        // The expected text is the label, a newline, then latitude and longitude as floats, for
        // example the tee label followed by 46.5207 / 6.6323.
        assertEquals(main.getString(R.string.tee_location) + "\n" + (float) (App.LAT + 0.001) + " / " + (float) App.LNG, text(view, 2));
        assertEquals(App.LAT + 0.001, stored("Lavaux").getHoleTee(1).latitude, 1e-9);
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttonFairway).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttonFlag).getVisibility());
        Marker last = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals(R.drawable.current_location, last.getIcon().resourceId);
        assertEquals(19, map.getCameraPosition().zoom, 0);

        // Fairway and Flag each take the next fix, at 0.002 and 0.003 degree north. After the flag
        // is recorded the builder moves to hole 2, whose unset tee reads 0.0 / 0.0.
        view.findViewById(R.id.buttonFairway).performClick();
        App.gps(App.LAT + 0.002, App.LNG);
        assertEquals(App.LAT + 0.002, stored("Lavaux").getHoleFairway(1).latitude, 1e-9);
        view.findViewById(R.id.buttonFlag).performClick();
        App.gps(App.LAT + 0.003, App.LNG);
        assertEquals(App.LAT + 0.003, stored("Lavaux").getHoleFlag(1).latitude, 1e-9);
        assertEquals("the hole is picked again: hole 2 is next", main.getString(R.string.tee_location) + "\n0.0 / 0.0", text(view, 2));
    }

    @Test
    public void renamingToAStoredNameKeepsThatCourse() {
        // The course code "mine" marks the course that was stored before the test.
        CourseStorage.saveCourse(App.context(), new Course(1, "Zeta", App.LAT, App.LNG, "mine"));
        MainActivity main = openBuild(App.LAT, App.LNG);
        tap(main, 0);
        View view = course(main).getView();
        ((EditText) view.findViewById(R.id.manualCourseName)).setText("Zeta");
        choosePars(view, 4);
        List<Course> courses = CourseStorage.loadCourses(main);
        // Both courses remain: the new one renamed to Zeta, and the original, still carrying its
        // code.
        assertEquals(2, courses.size());
        assertTrue(courses.stream().anyMatch(c -> c.getCourseCode().equals("mine")));
    }

    @Test
    public void enterInTheNameFieldSavesTheName() {
        MainActivity main = openBuild(App.LAT, App.LNG);
        tap(main, 0);
        EditText name = course(main).getView().findViewById(R.id.manualCourseName);
        name.setText("Golf du Lac");
        // Only the key-down event of Enter is sent, and that alone has to save the name.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNotNull(stored("Golf du Lac"));
    }

    @Test
    public void nextHoleAdvancesAndWrapsFromEighteenToOne() {
        Course course = new Course(1, "Lavaux", App.LAT, App.LNG, "");
        // Every par is set, so opening this course skips the par table and shows the next-hole
        // button.
        for (int h = 1; h <= 18; h++) course.setHolePar(h, 3);
        CourseStorage.saveCourse(App.context(), course);
        // The fix is one degree north of the course; row 1 is Lavaux, the only stored course.
        MainActivity main = openBuild(App.LAT + 1, App.LNG);
        tap(main, 1);
        View view = course(main).getView();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.manualDefPar).getVisibility());
        View next = view.findViewById(R.id.manualButtonNextTee);
        assertEquals(View.VISIBLE, next.getVisibility());
        // Seventeen clicks take the builder from hole 1 to 18, and one more wraps it back to 1.
        // currentHole is read by reflection using its field name.
        for (int h = 2; h <= 18; h++) next.performClick();
        assertEquals(18, (int) ReflectionHelpers.getField(course(main), "currentHole"));
        next.performClick();
        assertEquals(1, (int) ReflectionHelpers.getField(course(main), "currentHole"));
    }

    @Test
    public void storedCourseOpensAtTheHolePickedByPosition() {
        // Lavaux gets pars, tees at LAT + h × 0.01 and flags 0.003 degree past each tee; Montreux
        // gets none of these.
        Course course = new Course(1, "Lavaux", App.LAT, App.LNG, "");
        for (int h = 1; h <= 18; h++) {
            course.setHolePar(h, 4);
            course.setHoleTee(h, App.LAT + h * 0.01, App.LNG);
            course.setHoleFlag(h, App.LAT + h * 0.01 + 0.003, App.LNG);
        }
        CourseStorage.saveCourse(App.context(), course);
        Course unfinished = new Course(1, "Montreux", App.LAT, App.LNG, "");
        CourseStorage.saveCourse(App.context(), unfinished);

        // The fix sits exactly at hole 5's tee, LAT + 5 × 0.01, and panel 2 is then expected to
        // show that position.
        MainActivity main = openBuild(App.LAT + 0.05, App.LNG);
        tap(main, 1);
        View view = course(main).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.manualDefMap).getVisibility());
        assertEquals(main.getString(R.string.tee_location) + "\n" + (float) (App.LAT + 0.05) + " / " + (float) App.LNG, text(view, 2));

        // Back removes the course fragment and returns to the list.
        main.onBackPressed();
        App.idle();
        assertNull(course(main));
        // The list is sorted by name, so row 2 is Montreux, which has no pars at all.
        tap(main, 2);
        assertEquals("hole 18 without par opens the par table",
                View.VISIBLE, course(main).getView().findViewById(R.id.manualDefPar).getVisibility());
    }

    @Test
    public void longPressDeletesAStoredCourseButNotTheNewCourseEntry() {
        CourseStorage.saveCourse(App.context(), new Course(1, "Lavaux", App.LAT, App.LNG, ""));
        MainActivity main = openBuild(App.LAT, App.LNG);
        ListView list = list(main);
        // The dialog count is taken first, so the test can prove that a long press on row 0 opens
        // no dialog.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lavaux", shadowOf(ask).getTitle().toString());
        // Confirming the dialog deletes Lavaux from storage, and the list shrinks to the
        // new-course entry alone.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(CourseStorage.loadCourses(main).isEmpty());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void buildModeOpensTheDetailsAndBackReturnsToTheList() {
        MainActivity main = App.startMain(App.LAT, App.LNG).get();
        // Units are locked after startMain reset them to meters; in this state tapping row 0 is
        // expected to open CourseDetailFragment instead of the builder.
        DistanceUnits.setUnitsLocked(true);
        HomeTest.drawer(main, R.id.nav_build);
        tap(main, 0);
        Fragment details = course(main);
        assertTrue(details instanceof CourseDetailFragment);
        assertEquals(main.getString(R.string.course_name), ((TextView) details.getView().findViewById(R.id.detailName)).getText().toString());
        App.gps(App.LAT + 0.001, App.LNG);
        // 0.001 degree of latitude is about 111.2 m, which the int cast truncates to 111.
        assertEquals("111 m", ((TextView) details.getView().findViewById(R.id.detailDistance)).getText().toString());

        main.onBackPressed();
        App.idle();
        assertNull(course(main));
        tap(main, 0);
        assertTrue("another course opens", course(main) instanceof CourseDetailFragment);
        // Tapping row 0 again opens a fresh detail screen but reuses the stored course instead of
        // adding another.
        assertEquals("not stored twice", 1, CourseStorage.loadCourses(main).size());
        // The first press closes the new detail screen, and the second one leaves the Build
        // screen.
        main.onBackPressed();
        App.idle();
        main.onBackPressed();
        App.idle();
        assertFalse(HomeTest.screen(main) instanceof BuildCourseFragment);
    }
}
