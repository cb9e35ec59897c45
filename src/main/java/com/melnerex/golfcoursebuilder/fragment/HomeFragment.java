/*
 * Drives the home screen. It shows a map, opens the build or play screen in place of itself, and
 * prompts for mobile data and location when they are off. onCreateView creates the map and
 * location helpers and wires the buttons. onResume starts location listening and shows the network
 * dialog, or the location dialog when the network is up; the network dialog's buttons lead on to
 * the location dialog. The buildFragment and playFragment fields block opening a second screen
 * until CourseLocator or LocationRegistry clears them through clearBuildFragment or
 * clearPlayFragment. Mobile data is switched through reflection below Lollipop, and from Lollipop
 * on through a root service call or the settings screen.
 */
package com.melnerex.golfcoursebuilder.fragment;

import com.google.android.gms.maps.GoogleMap;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.SupportMapFragment;
import com.melnerex.golfcoursebuilder.R;
import com.melnerex.golfcoursebuilder.activity.MainActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.course.LocationHelper;
import app.course.MapHelper;

import app.course2.BuildCourseFragment;
import app.course2.LocationRegistry;
import app.course2.PlayCourseFragment;

/**
 * Home screen that opens either the builder or the play screen, and asks once per session for
 * network and location when they are off.
 */
public class HomeFragment extends Fragment {
    /**
     * Receives the map from onMapReady and is shared with locationHelper.
     */
    private MapHelper mapHelper;
    private LocationHelper locationHelper;
    /**
     * Non-null while the build screen is open; showFragmentFor refuses to open either screen until
     * it is cleared.
     */
    private BuildCourseFragment buildFragment;
    /**
     * Same role for the play screen, cleared through clearPlayFragment.
     */
    private PlayCourseFragment playFragment;
    /**
     * Becomes true only when startListening succeeds, after which onResume stops retrying and
     * prompting.
     */
    private boolean locationReady = false;
    /**
     * Counts cancels of the location dialog; from two on, showLocationDialog shows nothing.
     */
    private int gpsPromptCount = 0;
    /**
     * Keeps a second location dialog from stacking on one already shown.
     */
    private boolean gpsDialogShowing = false;


    // Build
    private void showBuildCourse() {
        ((MainActivity) getActivity()).setAdsEnabled(false);
        ((MainActivity) getActivity()).loadAds();

        // Add the fragment to replace the home page
        buildFragment = new BuildCourseFragment();
        // Registers this fragment so CourseLocator can clear buildFragment later through
        // clearBuildFragment.
        CourseLocator.setHomeFragment(this);

        // executePendingTransactions runs the commit now, so the build fragment is attached when
        // this method returns; the back-stack entry lets Back return to the home screen.
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.f_home, buildFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }


    // Play
    private void showPlayCourse() {
        ((MainActivity) getActivity()).setAdsEnabled(true);


        // Add the fragment to replace the home page
        playFragment = new PlayCourseFragment();
        // Registers this fragment so LocationRegistry can reset playFragment when it closes.
        LocationRegistry.setHomeFragment(this);

        // Same transaction as the build screen, with ads turned on instead of off.
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.f_home, playFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }


    /**
     * Tries "su", then /system/xbin/su, then /system/bin/su, stopping at the first that starts;
     * for example, if "su" throws IOException the loop moves on to /system/xbin/su. True means
     * only that exec did not throw, since the process's exit status is not read.
     */
    private boolean runRootCommand(Context context, String option, String command) {
        int i;
        boolean result = false;
        String path = "su";

        i = 0;
        while (i < 3 && !result) {
            if (i == 1) {
                path = "/system/xbin/su";
            } else if (i == 2) {
                path = "/system/bin/su";
            }
            try {

                Runtime.getRuntime().exec(
                        new String[]{path, option, command});

                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            i++;
        }
        return result;
    }


    /**
     * Reaches the hidden ITelephony binder through the private getITelephony method, then reads
     * the static TRANSACTION_setDataEnabled field of its enclosing stub class and returns that
     * code as a decimal string. Any missing class, method or field surfaces as one of the declared
     * reflection exceptions.
     */
    private String getDataTransactionCode(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> tmClass = Class.forName(tm.getClass().getName());
        Method getITelephonyMethod = tmClass.getDeclaredMethod("getITelephony");
        getITelephonyMethod.setAccessible(true);
        Object iTelephony = getITelephonyMethod.invoke(tm);

        // The transaction code of setDataEnabled is a field of the declaring stub class
        Class<?> iTelephonyClass = Class.forName(iTelephony.getClass().getName());

        Class<?> iTelephonyStubClass = iTelephonyClass.getDeclaringClass();

        Field field = iTelephonyStubClass.getDeclaredField("TRANSACTION_setDataEnabled");
        field.setAccessible(true);

        String dataTransactionCode = String.valueOf(field.getInt(null));

        return dataTransactionCode;
    }


    /**
     * Reads the global mobile_data setting, where 1 means on; a missing setting counts as off, and
     * so does every call below Lollipop.
     */
    private static boolean isMobileDataOn(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int enabled = Settings.Global.getInt(context.getContentResolver(),
                    "mobile_data", 0);

            boolean mobileDataEnable = (enabled == 1);
            if (mobileDataEnable) {
                return true;
            }
        }

        return false;
    }


    private void onMapReady(GoogleMap map) {
        mapHelper.setMap(map);
    }


    private void onBuildClicked(View view) {
        showBuildCourse();
    }


    private void onPlayClicked(View view) {
        showPlayCourse();
    }


    // Settings the mobile network
    private void onNetworkSettingsClicked(DialogInterface dialog, int which) {
        // Below Lollipop, data is toggled by reflection; from Lollipop on, openDataSettings either
        // toggles it as root or opens settings. Any failure is only logged, and the location
        // dialog still follows when GPS is off.
        int currentapiVersion = Build.VERSION.SDK_INT;

        try {
            if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
                toggleMobileData(getContext());

            } else {
                openDataSettings(getContext());

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (locationHelper.isGpsDisabled()) {
            showLocationDialog();
        }
    }


    // Cancel the dialog when no network.
    private void onNetworkCancelClicked(DialogInterface dialog, int which) {
        // Dismissing the network dialog still leads to the location prompt, so both are asked in
        // turn.
        dialog.cancel();

        if (locationHelper.isGpsDisabled()) {
            showLocationDialog();
        }
    }


    private void onLocationSettingsClicked(DialogInterface dialog, int which) {
        // Choosing settings clears the showing flag without counting a refusal, so the dialog can
        // appear again on a later resume.
        gpsDialogShowing = false;
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }


    private void onLocationCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
        gpsDialogShowing = false;
        // Only a cancel counts toward the limit of two in showLocationDialog.
        gpsPromptCount++;
    }


    private void openDataSettings(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException {
        boolean openSettings = true;
        // The value to write is the opposite of the current state: data on gives 0 and data off
        // gives 1, so the command switches data over. For example, with data on the command
        // becomes "service call phone <code> i32 0".
        int enabled = isMobileDataOn(context) ? 0 : 1;
        // The root service call is attempted only on exactly Lollipop. On any other level
        // openSettings stays true and the settings screen opens.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            String dataTransactionCode = getDataTransactionCode(context);
            if (dataTransactionCode.length() > 0) {
                String command = "service call phone " + dataTransactionCode + " i32 " + enabled;
                // Settings open only when no su binary could be started.
                openSettings = !runRootCommand(context, "-c", command);
            }
        }

        // if it was not able to change the mobile data then go to the settings
        if (openSettings) {
            try {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A missing active network counts as not on mobile data, so the result is false only for a
     * connected mobile network.
     */
    private static boolean isNotOnMobileData(Context context) {
        ConnectivityManager conman = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conman.getActiveNetworkInfo();
        return !(netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE && netInfo.isConnected());
    }


    /**
     * Reads the private mService binder of ConnectivityManager and calls its hidden
     * setMobileDataEnabled. The new state comes from isNotOnMobileData: a connected mobile network
     * gives false and turns data off; otherwise true turns it on.
     */
    private void toggleMobileData(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Class<?> conmanClass = null;
        ConnectivityManager conman = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        Class<?> conmanClase = Class.forName(conman.getClass().getName());
        Field iConnectivityManagerField = conmanClase.getDeclaredField("mService");
        iConnectivityManagerField.setAccessible(true);
        Object iConnectivityManager = iConnectivityManagerField.get(conman);

        try {
            conmanClass = Class.forName(iConnectivityManager.getClass().getName());
            Method getMobileDataEnabledMethod = conmanClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            getMobileDataEnabledMethod.setAccessible(true);
            getMobileDataEnabledMethod.invoke(iConnectivityManager, isNotOnMobileData(context));

        } catch (NoSuchMethodException nsme) {
            // When the one-argument method is absent, the two-argument version taking the package
            // name is tried; if that is absent too, NoSuchMethodException leaves this method.
            Method getMobileDataEnabledMethod = conmanClass.getDeclaredMethod("setMobileDataEnabled", String.class, Boolean.TYPE);
            Object[] valArrayExec = new Object[2];
            valArrayExec[0] = context.getPackageName();
            valArrayExec[1] = isNotOnMobileData(context);
            getMobileDataEnabledMethod.setAccessible(true);
            getMobileDataEnabledMethod.invoke(iConnectivityManager, valArrayExec);
        }
    }


    // Ask the user to enable data transfer
    private void showNetworkDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getResources().getString(R.string.network_title));
        alertDialog.setMessage(getResources().getString(R.string.network_disable));
        alertDialog.setPositiveButton(getResources().getString(R.string.settings), (dialog, which) -> onNetworkSettingsClicked(dialog, which));
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> onNetworkCancelClicked(dialog, which));
        alertDialog.show();
    }


    private void showLocationDialog() {
        // Example: after the second cancel, gpsPromptCount is 2 and every later call returns here.
        if (gpsDialogShowing || gpsPromptCount >= 2) {
            return;
        }
        gpsDialogShowing = true;

        // Ask the user to enable location
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getResources().getString(R.string.localization_title));
        alertDialog.setMessage(getResources().getString(R.string.gps_disable));
        alertDialog.setPositiveButton(getResources().getString(R.string.settings), (dialog, which) -> onLocationSettingsClicked(dialog, which));
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> onLocationCancelClicked(dialog, which));
        // Back or a touch outside cancels the dialog without a button, and this listener clears
        // the flag for that case.
        alertDialog.setOnCancelListener(dialog -> gpsDialogShowing = false);
        alertDialog.show();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Location updates and the prompts run on each resume until startListening reports
        // success.
        if (!locationReady) {
            try {
                // startListening runs before the checks. A SecurityException, such as a missing
                // location permission, skips the prompts and leaves locationReady false, so the
                // next resume tries again.
                locationReady = locationHelper.startListening();

                // The network prompt takes precedence; its buttons raise the location prompt
                // afterwards if GPS is still off.
                if (!locationHelper.isNetworkAvailable()) {
                    showNetworkDialog();
                } else if (locationHelper.isGpsDisabled()) {
                    showLocationDialog();
                }
            } catch (SecurityException ignored) {
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    public void showFragmentFor(int fragmentId) {
        // Opens a screen only when neither child fragment is already shown. Id 1 is the play
        // screen, id 2 the build screen, and any other value does nothing.
        if (fragmentId == 1 && playFragment == null && buildFragment == null) {
            showPlayCourse();
        } else if (fragmentId == 2 && buildFragment == null && playFragment == null) {
            showBuildCourse();
        }
    }


    /**
     * Package-private, called by CourseLocator.clearFragments in the same package.
     */
    void clearBuildFragment() {
        buildFragment = null;
    }


    public void clearPlayFragment() {
        playFragment = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_golf, container, false);

        // locationHelper is built around this mapHelper, whose map is filled in later by
        // onMapReady.
        mapHelper = new MapHelper(getContext());
        locationHelper = new LocationHelper(getContext(), mapHelper);

        // The map arrives asynchronously from the SupportMapFragment declared as R.id.map in the
        // layout, and onMapReady hands it to mapHelper.
        if (mapHelper.getMap() == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> onMapReady(map));
        }

        rootView.findViewById(R.id.buildAction).setOnClickListener(view -> onBuildClicked(view));
        rootView.findViewById(R.id.playAction).setOnClickListener(view -> onPlayClicked(view));

        return rootView;
    }


    @Override
    public void onDestroy() {
        // Location updates are stopped before super.onDestroy, matching the listening started in
        // onResume.
        locationHelper.stopListening();
        super.onDestroy();
    }
}
