/*
 * Main screen hosting a navigation drawer, an ad manager and the home fragment declared in the
 * layout. Drawer items either switch the home fragment's content, with ads turned on or off, or
 * launch the settings, about and privacy activities. Back presses are first offered to the visible
 * fragment if it implements BackPressHandler; otherwise the user is asked to confirm quitting.
 * Each onResume checks for missing permissions and sends the user to PermissionsActivity while any
 * are missing, and only when none are does it set up CourseLocator and reapply the theme.
 */
package com.melnerex.golfcoursebuilder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.melnerex.golfcoursebuilder.R;
import com.melnerex.golfcoursebuilder.fragment.CourseLocator;
import com.melnerex.golfcoursebuilder.fragment.HomeFragment;

import ads.AdManager;

import app.course2.BackPressHandler;

import util.PermissionHelper;
import util.ThemeHelper;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    private AdManager adManager;
    private NavigationView navigationView;

    private HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ThemeHelper.styleNavigationView(navigationView);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // The ad manager is created, initialised and started at once; destroy is called on it from
        // onDestroy and from the quit confirmation.
        adManager = new AdManager(this);
        adManager.init(this);
        adManager.start();

        // The home fragment comes from the layout, so showFragmentFor below relies on R.id.f_home
        // being present.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.f_home);
    }

    /**
     * Switches ad display through AdManager; the drawer's play item enables it and the build item
     * disables it.
     */
    public void setAdsEnabled(boolean enabled)
    {
        if (enabled)
            adManager.enable();
        else
            adManager.disable();
    }

    public void loadAds()
    {
        adManager.loadAds(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The argument 1 or 2 selects which content HomeFragment shows; homeFragment is the
        // instance found in onCreate.
        if (id == R.id.nav_play)
        {
            setAdsEnabled(true);
            homeFragment.showFragmentFor(1);

        }
        else if (id == R.id.nav_build)
        {
            setAdsEnabled(false);
            loadAds();
            homeFragment.showFragmentFor(2);

        }
        else if (id == R.id.nav_setting)
        {
            Intent in = new Intent(this, SettingActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);

        }
        else if (id == R.id.nav_about)
        {
            Intent in = new Intent(this, AboutActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);

        }
        else if (id == R.id.nav_privacy)
        {
            Intent in = new Intent(this, PolicyActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }

        // The drawer is closed for every item, including those that only start another activity;
        // returning true marks the item as selected in the NavigationView.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void onQuitConfirmed(DialogInterface dialog, int which)
    {
        dialog.cancel();
        adManager.destroy();
        finish();
    }

    private static void onQuitCancelled(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

    @Override
    public void onBackPressed()
    {
        // Back stack depth picks the container to ask: exactly 2 entries means the course
        // container, any other depth the home container, so depth 1 asks f_home and depth 2 asks
        // f_course.
        int level = getSupportFragmentManager().getBackStackEntryCount();
        int part = R.id.f_home;
        Fragment f;

        if (level == 2)
            part = R.id.f_course;
        f = getSupportFragmentManager().findFragmentById(part);
        if (f instanceof BackPressHandler) {
            BackPressHandler bph = (BackPressHandler) f;
            // A handler returning true accepts going back and one back stack entry is popped;
            // false, or a fragment that is not a BackPressHandler, falls through to the quit
            // dialog.
            if (bph.onBackPressed())
            {
                getSupportFragmentManager().popBackStack();
                return;
            }
        }


        // The yes button runs onQuitConfirmed, while no only dismisses the dialog and leaves the
        // activity open.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Golf Course Builder");
        dialog.setMessage(getResources().getString(R.string.quit));
        dialog.setPositiveButton(getResources().getString(R.string.yes), (dialog1, which) -> onQuitConfirmed(dialog1, which));
        dialog.setNegativeButton(getResources().getString(R.string.no), (dialog1, which) -> onQuitCancelled(dialog1, which));

        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        adManager.destroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, including the return from PermissionsActivity, so the user is sent
        // back there for as long as getMissingPermissions is not empty.
        if (PermissionHelper.getMissingPermissions(this).size() > 0)
        {
            startActivity(new Intent(this, PermissionsActivity.class));
        }
        else
        {
            // CourseLocator gets this activity as its context and the theme is reapplied only once
            // all permissions are present.
            CourseLocator.setContext(this);
            ThemeHelper.applyTheme(this);
            ThemeHelper.styleNavigationView(navigationView);
        }

    }

}
