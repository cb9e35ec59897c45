package com.melnerex.golfcoursebuilder.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.melnerex.golfcoursebuilder.R;

import util.ThemeHelper;

@SuppressWarnings("deprecation")
public class AboutActivity extends AppCompatActivity
{

    private void openMountainPeakAr(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnerex.mountainpeakar"));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ignore)
        {
        }
    }

    private void openDriverAssistanceSystem(View view)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnerex.driverassistancesystem"));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ignore)
        {
        }
    }

    private void openRadioMusicBox(View view)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnerex.radiomusicbox"));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ignore)
        {
        }
    }

    private void openMushroomIdent(View view)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnerex.mushroomident"));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ignore)
        {
        }
    }

    private void openMoveInAr(View view)
    {

        // The package id here does not follow the method name; the listing opened is the one named
        // in the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnerex.citywalkhelper"));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ignore)
        {
        }
    }

    private void openMobileDataController(View view)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnerex.mobiledatacontroller"));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ignore)
        {
        }
    }

    private void openOpenWifiSeeker(View view)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnerex.openwifiseeker"));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ignore)
        {
        }
    }

    private void openIslandsAr(View view)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnerex.islandsar"));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ignore)
        {
        }
    }

    private void openEverlastingMemory(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnerex.everlastingmemory"));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ignore)
        {
        }
    }

    /**
     * Fills the three info TextViews; the Android line comes from Build.VERSION, so release "13"
     * with SDK_INT 33 gives "Android version 13 - API 33".
     */
    private void showAppInfo()
    {
        String android_info = "Android version " + Build.VERSION.RELEASE + " - API " + Build.VERSION.SDK_INT;
        setInfoText(R.id.about_package_name, "com.melnerex.golfcoursebuilder");
        setInfoText(R.id.about_version_info, "App version 2.0.7 - Release 21");
        setInfoText(R.id.about_android_info, android_info);
    }

    /**
     * Sets the text only when the id is found in the current layout, so a layout without one of
     * these ids just skips that line instead of throwing a NullPointerException.
     */
    private void setInfoText(final int id, final String text)
    {
        TextView t = findViewById(id);
        if (t != null)
        {
            t.setText(text);
        }
    }

    /**
     * Opens this app's own store listing; unlike the other store buttons, a failure is shown to
     * the user as a long toast carrying the exception's localized message.
     */
    public void note(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.melnerex.golfcoursebuilder"));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme helper runs before setContentView, while the layout styling runs after it
        // because it needs the inflated LinearLayout.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_about);
        LinearLayout content = findViewById(R.id.LLabout);
        ThemeHelper.styleLayout(content);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // Must come after setContentView, since setInfoText looks its TextViews up in the inflated
        // layout.
        showAppInfo();
        // Enabling these shows the up arrow, whose clicks arrive in onOptionsItemSelected as
        // android.R.id.home.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // All nine button ids must be present in activity_about; below, each one is bound to the
        // opener of its store listing.
        Button mp = findViewById(R.id.moutainpeakar);
        Button ds = findViewById(R.id.driverassistancesystem);
        Button rm = findViewById(R.id.adblockradio);
        Button mi = findViewById(R.id.mushroomident);
        Button mia = findViewById(R.id.moveinar);
        Button mdc = findViewById(R.id.mobiledatacontroller);
        Button ows = findViewById(R.id.openwifiseeker);
        Button iar = findViewById(R.id.islandsar);
        Button sta = findViewById(R.id.everlastingmemory);

        mp.setOnClickListener(view -> openMountainPeakAr(view));
        ds.setOnClickListener(view -> openDriverAssistanceSystem(view));
        rm.setOnClickListener(view -> openRadioMusicBox(view));
        mi.setOnClickListener(view -> openMushroomIdent(view));
        mia.setOnClickListener(view -> openMoveInAr(view));
        mdc.setOnClickListener(view -> openMobileDataController(view));
        ows.setOnClickListener(view -> openOpenWifiSeeker(view));
        iar.setOnClickListener(view -> openIslandsAr(view));
        sta.setOnClickListener(view -> openEverlastingMemory(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Up goes to the parent activity declared for this screen through NavUtils; any other item
        // falls through to the default handling.
        if (id == android.R.id.home)
        {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
