/*
 * Shows the app's settings screen. The activity sets the theme and toolbar, hosts a preference
 * fragment built from an XML resource, and handles the Up button. The fragment applies two
 * preferences the moment they change: the distance unit goes to DistanceUnits.setUnit and the
 * build mode switch to DistanceUnits.setUnitsLocked.
 */
package com.melnerex.golfcoursebuilder.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import app.course.DistanceUnits;

import util.ThemeHelper;

import com.melnerex.golfcoursebuilder.R;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout already uses it.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_settings);

        // Replace the toolbar with the new one
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        // PreferenceFragment is a platform fragment, so it goes through getFragmentManager rather
        // than the support manager, and it fills the R.id.preferences container.
        getFragmentManager().beginTransaction().replace(R.id.preferences, new SettingsFragment()).commit();

        // Add the back button to the ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled below arrives as android.R.id.home; every other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public static class SettingsFragment extends PreferenceFragment {

        /**
         * The list value "1" selects meters and any other value selects yards; returning true lets
         * the preference store the new value.
         */
        private static boolean onDistanceUnitChanged(Preference preference, Object newValue) {
            DistanceUnits.setUnit(((String) newValue).equals("1") ?
                    DistanceUnits.DistanceUnit.meter : DistanceUnits.DistanceUnit.yard
            );
            return true;
        }

        private static boolean onBuildModeChanged(Preference preference, Object newValue) {
            // The switch's Boolean goes straight to setUnitsLocked; returning true keeps the
            // change.
            DistanceUnits.setUnitsLocked((Boolean) newValue);
            return true;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Listeners are attached here, after onCreate has loaded the XML, and each null check
            // skips a key that the XML does not declare.
            super.onActivityCreated(savedInstanceState);

            // Apply changes of the distance unit and the build mode as soon as they are made
            Preference unitPreference = findPreference("key_distanceUnit");
            if (unitPreference != null) {
                unitPreference.setOnPreferenceChangeListener((pref, newValue) -> onDistanceUnitChanged(pref, newValue));
            }
            Preference buildModePreference = findPreference("key_build_mode");
            if (buildModePreference != null) {
                buildModePreference.setOnPreferenceChangeListener((pref, newValue) -> onBuildModeChanged(pref, newValue));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
