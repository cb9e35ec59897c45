/*
 * Robolectric tests that drive MainActivity through the permissions guide, the navigation drawer
 * and home buttons, the home map, the network and GPS prompts, and back and quit handling. Results
 * are checked through Robolectric shadows and through private fields read by reflection. The
 * static helpers screen, drawer and homeMap find the fragment in R.id.f_home, pick a drawer item
 * and fetch the home map. PlayTest reuses those helpers. Most steps that click or pick an item
 * call App.idle before the following asserts.
 */
package com.melnerex.golfcoursebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.melnerex.golfcoursebuilder.activity.AboutActivity;
import com.melnerex.golfcoursebuilder.activity.MainActivity;
import com.melnerex.golfcoursebuilder.activity.PermissionsActivity;
import com.melnerex.golfcoursebuilder.activity.PolicyActivity;
import com.melnerex.golfcoursebuilder.activity.SettingActivity;
import com.melnerex.golfcoursebuilder.fragment.CourseLocator;
import com.melnerex.golfcoursebuilder.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ads.AdManager;
import app.course.Course;
import app.course.CourseStorage;
import app.course2.BuildCourseFragment;
import app.course2.PlayCourseFragment;

/** The main screen: permissions guide, drawer, home map, prompts and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Tests tell which screen is showing by the type of this fragment; findFragmentById gives null
     * when the container is empty.
     */
    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.f_home);
    }

    /**
     * Takes the same selection path as tapping the item, so MainActivity's drawer handler runs and
     * the drawer closes as it would for a tap; flag 0 asks for no extra menu behaviour.
     */
    static void drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        App.idle();
    }

    /**
     * getMapAsync hands the map to a callback, so the one-element array carries it out of the
     * lambda. App.idle runs before the array is read, and null comes back if the callback has not
     * run yet.
     */
    static GoogleMap homeMap(MainActivity main) {
        // The first fragment in the activity's manager is cast to HomeFragment; this throws if any
        // other screen is listed first.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        App.idle();
        return map[0];
    }

    /**
     * MainActivity's adManager field is read by reflection so tests can check isEnabled and
     * isDestroyed after screen changes and quitting.
     */
    private static AdManager ads(MainActivity main) {
        return ReflectionHelpers.getField(main, "adManager");
    }

    @Test
    public void permissionsGuideAsksForEachMissingPermissionThenGoesOn() {
        App.reset();
        // No permissions are granted here, so MainActivity's first started activity is expected to
        // be the permissions guide.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), guide.getComponent().getClassName());

        // The guide is built from the very intent MainActivity started, so it gets whatever extras
        // that intent carries.
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class, guide).setup();
        PermissionsActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Button next = activity.findViewById(R.id.btnNextFinish);
        // Two pages, location on page 0 and camera on page 1, as the grantFromPage calls show; the
        // next button stays hidden until nothing is missing.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, next.getVisibility());

        // Scrolling to the last page and back reads the pages beside the current one.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);

        grantFromPage(activity, pager, 0, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Once location is granted, the pager jumps to page 1, the first page whose permission is
        // still missing.
        assertEquals("the guide shows the first page still missing", 1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());

        grantFromPage(activity, pager, 1, Manifest.permission.CAMERA);
        // With every permission granted, the pager is hidden, the wellDone view appears, and the
        // button shows the done text.
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wellDone).getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(main.getString(R.string.done), next.getText().toString());
        next.performClick();
        assertTrue(activity.isFinishing());
        // After the guide finishes, main is paused and resumed; CourseLocator's static weak
        // contextRef then points at main.
        mainController.pause().resume();
        assertSame("the main screen goes on", main,
                ((java.lang.ref.WeakReference<?>) ReflectionHelpers.getStaticField(CourseLocator.class, "contextRef")).get());

        // The camera is taken back later: the guide opens again and asks for it.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The next resume notices the denied camera and starts a new guide, which has only the
        // camera page left.
        mainController.pause().resume();
        PermissionsActivity again = Robolectric.buildActivity(PermissionsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertFalse(again.isFinishing());
        assertEquals(1, ((ViewPager) again.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /**
     * Shows the page, taps its permissionButton, checks that the first permission asked matches,
     * grants the permissions in the shadow application, then replays the framework's answer to the
     * request.
     */
    private static void grantFromPage(PermissionsActivity activity, ViewPager pager, int page, String... permissions) {
        pager.setCurrentItem(page, false);
        App.idle();
        // The fragment at index page in the manager's list is taken to be that page's fragment.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        fragment.getView().findViewById(R.id.permissionButton).performClick();
        App.idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(permissions[0], asked[0]);
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every asked
        // permission is reported as granted.
        int[] granted = new int[asked.length];
        // As the framework's answer does, this ends the pending request.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // The request code of the last request is passed back, so the activity matches the answer
        // to the request it made.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        App.idle();
    }

    @Test
    public void drawerAndHomeButtonsOpenScreensAndCloseTheDrawer() {
        MainActivity main = App.startMain(App.LAT, App.LNG).get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        // The drawer is opened first so the test can see that picking an item closes it.
        drawer.openDrawer(main.findViewById(R.id.nav_view));
        drawer(main, R.id.nav_play);
        assertTrue(screen(main) instanceof PlayCourseFragment);
        // Ads are on while playing and off while building; see the check after buildAction.
        assertTrue(ads(main).isEnabled());
        assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.nav_view)));

        Fragment play = screen(main);
        drawer(main, R.id.nav_play);
        drawer(main, R.id.nav_build);
        // Picking play again and then build while play is open leaves the same fragment and a
        // single back-stack entry.
        assertSame("a second choice does nothing while a screen is open", play, screen(main));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Back returns home, where the buildAction and playAction buttons open the same screens as
        // the drawer.
        main.onBackPressed();
        App.idle();
        main.findViewById(R.id.buildAction).performClick();
        App.idle();
        assertTrue(screen(main) instanceof BuildCourseFragment);
        assertFalse(ads(main).isEnabled());

        main.onBackPressed();
        App.idle();
        main.findViewById(R.id.playAction).performClick();
        App.idle();
        assertTrue(screen(main) instanceof PlayCourseFragment);

        // Each pair holds a drawer item and an index into the expected-class array; for example
        // {nav_about, 1} expects AboutActivity to be started.
        for (int[] item : new int[][]{{R.id.nav_setting, 0}, {R.id.nav_about, 1}, {R.id.nav_privacy, 2}}) {
            drawer(main, item[0]);
            Class<?> expected = new Class<?>[]{SettingActivity.class, AboutActivity.class, PolicyActivity.class}[item[1]];
            assertEquals(expected.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeMapShowsTheFixAndEveryStoredCourse() {
        // Both courses sit 0.01° of latitude from the fix, one north and one south. One has a
        // three-line address and the other an empty one; their markers get different icons.
        Course mine = new Course(1, "Alpha", App.LAT + 0.01, App.LNG, "Rue 1\nLausanne\nSwitzerland");
        Course shared = new Course(2, "Beta", App.LAT - 0.01, App.LNG, "");
        CourseStorage.saveCourse(App.context(), mine);
        CourseStorage.saveCourse(App.context(), shared);
        MainActivity main = App.startMain(App.LAT, App.LNG).get();

        GoogleMap map = homeMap(main);
        List<Marker> markers = map.getMarkers();
        // Three markers: the player's fix, titled with R.string.here, comes first, then the
        // courses in the order they were saved.
        assertEquals(3, markers.size());
        assertEquals(main.getString(R.string.here), markers.get(0).getTitle());
        assertEquals(App.LAT, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("Alpha", markers.get(1).getTitle());
        assertEquals("Rue 1\nLausanne\nSwitzerland", markers.get(1).getSnippet());
        assertEquals(R.drawable.golf_favorite, markers.get(1).getIcon().resourceId);
        assertEquals(R.drawable.golf_shared_favorite, markers.get(2).getIcon().resourceId);
        // The camera is centred on the fix at zoom 16 or closer.
        assertTrue(map.getCameraPosition().zoom >= 16);
        assertEquals(App.LAT, map.getCameraPosition().target.latitude, 1e-9);
        // The info window adapter builds a contents view for a course marker.
        assertNotNull(map.getInfoWindowAdapter().getInfoContents(markers.get(1)));

        // 0.02° of latitude is 2.2 km from the fix drawn: the marker and the camera follow.
        App.gps(App.LAT + 0.02, App.LNG);
        Marker here = map.getMarkers().get(0);
        assertEquals(App.LAT + 0.02, here.getPosition().latitude, 1e-9);
        assertEquals(App.LAT + 0.02, map.getCameraPosition().target.latitude, 1e-9);
        // 1.1 km further, with no new course, nothing is drawn again.
        App.gps(App.LAT + 0.03, App.LNG);
        // The same marker object means nothing was redrawn. Together with the step before, this
        // puts the redraw distance above 1.1 km and at most 2.2 km from the fix last drawn.
        assertSame(here, map.getMarkers().get(0));
        assertEquals(App.LAT + 0.02, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void aFixAtZeroDrawsNothing() {
        // A fix at 0,0 leaves the map with no markers, not even the player's.
        MainActivity main = App.startMain(0, 0).get();
        assertTrue(homeMap(main).getMarkers().isEmpty());
    }

    /**
     * All permissions are granted so the guide does not open. The device then has no active
     * network and the GPS provider is off, and MainActivity is built directly.
     */
    private static MainActivity startWithoutNetworkOrGps() {
        App.reset();
        App.grantAll();
        Context context = App.context();
        // Setting null as the active network info makes the device look offline, which triggers
        // the network prompt first.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void withoutNetworkAndGpsThePromptsFollowEachOther() {
        MainActivity main = startWithoutNetworkOrGps();

        // The network prompt comes first. Cancelling it brings the localization prompt, whose
        // positive button opens the location source settings.
        AlertDialog network = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.network_title), shadowOf(network).getTitle().toString());
        network.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.localization_title), shadowOf(gps).getTitle().toString());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsPromptNeverShowsTwiceAtOnceAndStopsAfterTwoCancels() {
        MainActivity main = startWithoutNetworkOrGps();
        AlertDialog network = ShadowAlertDialog.getLatestAlertDialog();
        // These buttons are kept from the first network dialog and clicked again later. This
        // replays its handlers without a new network dialog appearing.
        Button settings = network.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = network.getButton(DialogInterface.BUTTON_NEGATIVE);

        // The settings button opens the general settings and then shows the GPS prompt.
        settings.performClick();
        App.idle();
        assertEquals("the settings screen opens", Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        cancel.performClick();
        App.idle();
        // Cancelling the network prompt while the GPS prompt is still showing does not stack a
        // second GPS dialog.
        assertSame("no second GPS dialog while one shows", gps, ShadowAlertDialog.getLatestAlertDialog());

        // First GPS cancel. Cancelling the network prompt again still shows a new GPS dialog.
        gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        cancel.performClick();
        App.idle();
        gps = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gps.isShowing());
        // Second GPS cancel. After this, the network cancel no longer brings up any GPS dialog.
        gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        cancel.performClick();
        App.idle();
        assertSame("no GPS dialog after two cancels", gps, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backReturnsHomeAndAtHomeAsksToQuit() {
        MainActivity main = App.startMain(App.LAT, App.LNG).get();
        drawer(main, R.id.nav_build);
        // Back from the build screen pops the only back-stack entry and shows home again; home can
        // then open a screen once more.
        main.onBackPressed();
        App.idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(screen(main) instanceof HomeFragment);
        drawer(main, R.id.nav_build);
        assertTrue("home opens a screen again", screen(main) instanceof BuildCourseFragment);
        main.onBackPressed();
        App.idle();

        // At home, back opens the quit dialog instead of leaving. Its negative button keeps the
        // activity alive; its positive button finishes it and destroys the ads.
        main.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.quit), shadowOf(quit).getMessage().toString());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(main.isFinishing());
        assertTrue(ads(main).isDestroyed());
    }

    @Test
    public void noNewScreenOpensWithoutAKnownMode() {
        MainActivity main = App.startMain(App.LAT, App.LNG).get();
        ((HomeFragment) screen(main)).showFragmentFor(3);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.f_course));
        assertTrue(screen(main) instanceof HomeFragment);
    }
}
