package com.melnerex.golfcoursebuilder.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnerex.golfcoursebuilder.R;

import java.util.ArrayList;

import adapter.PermissionsPagerAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import permission.PermissionCheck;
import permission.PermissionIds;

import ui.PermissionFragment;

import util.PermissionHelper;

/**
 * Activity which guides the user towards all missing permissions required by this application.
 */
@SuppressWarnings("deprecation")
public class PermissionsActivity extends AppCompatActivity implements View.OnClickListener {

    /* package */ static final String PERMISSION_OVERLAY = "PERMISSION_OVERLAY";
    /**
     * Key used to keep the list of missing permissions across recreation, so pages keep their
     * order.
     */
    private static final String KEY_NECESSARY_PERMISSIONS = "KEY_NECESSARY_PERMISSIONS";

    /** True, if the current activity can be finished. */
    private boolean finished;

    /** The permissions missing in this app at the moment. */
    private ArrayList<String> permissions;

    /** The view pager. */
    private ViewPager viewPager;

    /** The next/done button. */
    private Button nextButton;

    /** Image shown when all permissions are granted. */
    private ImageView wellDoneImage;

    /** The pager adapter. */
    private PermissionsPagerAdapter pagerAdapter;

    /**
     * The broadcast receiver we use to monitor the permissions.
     */
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving after the user pressed done are ignored.
            if (!finished) {
                updateButtons();
                Integer toDisplay = findFirstMissingPermission();
                // Display the first missing permission.
                if (null != toDisplay) {
                    viewPager.setCurrentItem(toDisplay);
                }
            }
        }
    };


    /**
     * Finds all necessary views.
     */
    private void findViews() {
        viewPager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.btnNextFinish);
        wellDoneImage = findViewById(R.id.wellDone);
    }

    /**
     * Updates the visibility of the next button based on whether the permission of the current
     * fragment was granted yet or not.
     */
    private void updateNextButtonVisibility() {
        int pos = viewPager.getCurrentItem();
        // The next button is shown only once the current page's permission is granted, so pages go
        // in order.
        nextButton.setVisibility(isPermissionGranted(permissions.get(pos)) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Finds the position of the first permission that is not granted yet and null, if all permissions
     * have been granted already.
     * @return the position of the first permission that is not granted yet and null, if all
     *         permissions have been granted already.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private Integer findFirstMissingPermission() {
        for (int i=0; i<permissions.size(); i++) {
            String s = permissions.get(i);
            if (s.equals(PERMISSION_OVERLAY)) {
                // Below API 23 the overlay permission needs no grant, so it never counts as
                // missing.
                if (    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !Settings.canDrawOverlays(this)) {
                    return i;
                }
            }
            else {
                if (!PermissionCheck.hasPermissions(this, PermissionIds.resolve(s))) {
                    return i;
                }
            }
        }
        // No missing permission found -> Return null
        return null;
    }

    /**
     * @return true, if the Permission determined by its permission id (e.g. "PERMISSION_OVERLAY")
     *         is granted already.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isPermissionGranted(String permissionId) {
        if (permissionId.equals(PERMISSION_OVERLAY)) {
            return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || Settings.canDrawOverlays(getApplicationContext());
        }
        else {
            return PermissionCheck.hasPermissions(
                    this, PermissionIds.resolve(permissionId));
        }
    }

    /**
     * Resets the layer type of a page.
     * @param view the displayed page.
     * @param position the offset of the page in the pager.
     */
    private static void resetLayerType(View view, float position) {
        // Every page is drawn without a hardware or software layer while it is scrolled.
        view.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * Sets up the view pager with its adapter and animator.
     */
    private void setupViewPager() {
        nextButton.setOnClickListener(this);

        pagerAdapter = new PermissionsPagerAdapter(permissions, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                float progress = positionOffset;

                // Reads the pages on both sides of the current one, so the fragments list must
                // hold an entry at position - 1 and position + 1.
                Fragment f = pagerAdapter.fragments.get(position - 1);

                if (f instanceof PermissionFragment) {
                    ((PermissionFragment) (pagerAdapter.fragments.get(position - 1))).setPageOffset(progress);
                }

                if (pagerAdapter.fragments.get(position + 1) instanceof PermissionFragment) {
                    ((PermissionFragment) (pagerAdapter.fragments.get(position + 1))).setPageOffset(progress);
                }

                if (pagerAdapter.fragments.get(position) instanceof PermissionFragment) {
                    ((PermissionFragment) (pagerAdapter.fragments.get(position))).setPageOffset(1 - progress);
            }
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {
            // Buttons are refreshed on every scroll-state change, including when a swipe settles.
            updateButtons();
            }
        });

        viewPager.setPageTransformer(false, PermissionsActivity::resetLayerType);
    }

    /**
     * Updates the visibility of the done/next button.
     */
    private void updateButtons() {
        // With nothing missing, the pager is hidden and the well-done image is shown, and the
        // button becomes done.
        if (null == findFirstMissingPermission()) {
            viewPager.setVisibility(View.INVISIBLE);
            wellDoneImage.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.done);
        }
        else {
            viewPager.setVisibility(View.VISIBLE);
            wellDoneImage.setVisibility(View.INVISIBLE);
            nextButton.setText(R.string.next);
        }
        updateNextButtonVisibility();
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            Integer npos = findFirstMissingPermission();

            if (null == npos) {
                // Marked finished before finish() so receivers stop working with these permissions.
                finished = true;
                finish();
            }
            else {
                viewPager.setCurrentItem(npos);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!finished) {
            setContentView(R.layout.activity_permissions);
            // After recreation the saved list is used instead of rechecking, so pages already
            // granted stay in place.
            permissions = savedInstanceState != null
                    ? savedInstanceState.getStringArrayList(KEY_NECESSARY_PERMISSIONS)
                    : new ArrayList<>(PermissionHelper.getMissingPermissions(this));

            findViews();
            setupViewPager();

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            // Listens for the app's own local "PERMISSION_GRANTED_BROADCAST" to move to the next
            // missing page.
            lbm.registerReceiver(
                    permissionReceiver, new IntentFilter("PERMISSION_GRANTED_BROADCAST"));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(permissionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!finished) {
            boolean added = false;
            // Permissions lost while away are added to the end; entries already listed are never
            // removed.
            for (String s: PermissionHelper.getMissingPermissions(this)) {
                if (!permissions.contains(s)) {
                    permissions.add(s);
                    added = true;
                }
            }
            if (added) {
                // The adapter is told to refresh only when new pages were added.
                pagerAdapter.notifyDataSetChanged();
            }
            updateButtons();
            viewPager.getCurrentItem();
        }
        else {
            finish();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current list, including pages added in onResume, for the next onCreate.
        outState.putStringArrayList(KEY_NECESSARY_PERMISSIONS, permissions);

        super.onSaveInstanceState(outState);
    }

}
