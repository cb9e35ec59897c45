/*
 * Drives the Settings, About and Privacy screens under Robolectric the way a user reaches them
 * from the main screen's drawer. Each test goes through open, which starts the main screen at
 * App.LAT, App.LNG, picks a drawer item, checks which activity the drawer asked for and builds
 * that activity from that same intent. Each test then ends with up, which presses the home item
 * and checks that the parent is MainActivity. The settings test calls the preference listeners
 * directly and reads the results back through DistanceUnits' static methods.
 */
package com.melnerex.golfcoursebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.melnerex.golfcoursebuilder.activity.AboutActivity;
import com.melnerex.golfcoursebuilder.activity.MainActivity;
import com.melnerex.golfcoursebuilder.activity.PolicyActivity;
import com.melnerex.golfcoursebuilder.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.course.DistanceUnits;

/** Settings, About and Privacy, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Opens the screen as the drawer does, and checks that up returns to the main screen. */
    static <T extends AppCompatActivity> T open(int item, Class<T> screen) {
        MainActivity main = App.startMain(App.LAT, App.LNG).get();
        HomeTest.drawer(main, item);
        // Robolectric records startActivity instead of launching anything; getNextStartedActivity
        // hands back the oldest recorded intent and removes it, so the drawer click must have
        // started exactly this screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the drawer's own intent gives the screen any extras the drawer put in;
        // setup runs it through create, start, resume and visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertNotNull("the screen's toolbar is its action bar", activity.getSupportActionBar());
        return activity;
    }

    static void up(AppCompatActivity activity) {
        // True here means the screen handles home itself; the parent is then read by NavUtils from
        // the activity's manifest entry.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void settingsChangeTheDistanceUnitAndTheBuildMode() {
        SettingActivity settings = open(R.id.nav_setting, SettingActivity.class);
        // A framework PreferenceFragment, so it is found through getFragmentManager by its
        // container id, not through the support manager.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.preferences);
        ListPreference unit = (ListPreference) fragment.findPreference("key_distanceUnit");
        // The listener is fed the same string values the list holds, so the second entry must be
        // "2".
        assertEquals("2", unit.getEntryValues()[1].toString());
        unit.getOnPreferenceChangeListener().onPreferenceChange(unit, "2");
        assertEquals(DistanceUnits.DistanceUnit.yard, DistanceUnits.getUnit());
        // 100 in the base unit gives 109 yards, as with a metre base: 100 / 0.9144 = 109.36, cut
        // to 109 by the int cast.
        assertEquals(109, (int) DistanceUnits.convertDistance(100));
        // Value "1" switches back, after which the conversion returns its input unchanged.
        unit.getOnPreferenceChangeListener().onPreferenceChange(unit, "1");
        assertEquals(100, (int) DistanceUnits.convertDistance(100));

        CheckBoxPreference buildMode = (CheckBoxPreference) fragment.findPreference("key_build_mode");
        // Turning build mode on through its listener must leave DistanceUnits reporting the units
        // as locked.
        buildMode.getOnPreferenceChangeListener().onPreferenceChange(buildMode, true);
        assertTrue(DistanceUnits.isUnitsLocked());
        up(settings);
    }

    @Test
    public void aboutShowsTheAppAndOpensTheStore() {
        AboutActivity about = open(R.id.nav_about, AboutActivity.class);
        assertEquals("com.melnerex.golfcoursebuilder", ((TextView) about.findViewById(R.id.about_package_name)).getText().toString());
        // Compared as a literal, so this line must change with each release.
        assertEquals("App version 2.0.7 - Release 21", ((TextView) about.findViewById(R.id.about_version_info)).getText().toString());
        // Built from Build.VERSION of the SDK Robolectric runs the test on, so it holds for any
        // configured SDK.
        assertEquals("Android version " + Build.VERSION.RELEASE + " - API " + Build.VERSION.SDK_INT,
                ((TextView) about.findViewById(R.id.about_android_info)).getText().toString());
        int[] stores = {R.id.moutainpeakar, R.id.driverassistancesystem, R.id.adblockradio, R.id.mushroomident,
                R.id.moveinar, R.id.mobiledatacontroller, R.id.openwifiseeker, R.id.islandsar, R.id.everlastingmemory};
        for (int id : stores) {
            about.findViewById(id).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("market://details?id=com.melnerex."));
        }

        // With checkActivities on, Robolectric throws ActivityNotFoundException from startActivity
        // when nothing resolves the intent, as on a device without a store app.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(stores[0]).performClick();
        // A store button must swallow that failure without a toast, while the note button must
        // report it with one.
        assertNull("without a store app nothing happens", ShadowToast.getLatestToast());
        about.findViewById(R.id.note).performClick();
        assertNotNull("the note button reports the error", ShadowToast.getTextOfLatestToast());
        // Turned back off so that later starts are recorded again without a resolve check.
        shadowOf(about.getApplication()).checkActivities(false);
        up(about);
    }

    @Test
    public void privacyShowsThePolicyJoinedByItsRules() {
        PolicyActivity policy = open(R.id.nav_privacy, PolicyActivity.class);
        String text = ((TextView) policy.findViewById(R.id.text_policy)).getText().toString();
        // The expected start is built with the JVM's line separator rather than a literal newline,
        // so it matches whether that separator is \n or \r\n.
        String nl = System.getProperty("line.separator");
        assertTrue(text.startsWith(nl + "Privacy policy of Golf Course Builder." + nl + nl + nl + "What the app uses:" + nl + "Your location"));
        ScrollView content = policy.findViewById(R.id.SVpolicy);
        assertNotNull(content.getBackground());
        up(policy);
    }
}
