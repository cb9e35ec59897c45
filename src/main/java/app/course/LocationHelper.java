/*
 * Gets GPS fixes and fans each one out to the map, the location registry and the course locator.
 * startListening must run first: it creates the location manager and a single GPS listener,
 * requests updates and seeds from the last known fix. Before that, getLocation returns a shared
 * placeholder, which publishLocation recognises by reference and refuses to publish. The listener
 * keeps one Location object and overwrites it in place on each fix, so callers holding it see
 * later fixes too. stopListening removes the listener, and a later startListening reuses the same
 * manager and listener.
 */
package app.course;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.view.ContextThemeWrapper;

import com.melnerex.golfcoursebuilder.R;
import com.melnerex.golfcoursebuilder.fragment.CourseLocator;

import java.util.List;
import java.util.Locale;

import app.course2.LocationRegistry;

public class LocationHelper {

    /**
     * Placeholder returned while no location manager exists; compared by reference, never by
     * coordinates.
     */
    private static final Location unknownLocation = new Location("Unknown");

    private final Context context;
    private final MapHelper mapController;

    private final boolean active;

    private ProgressDialog progressDialog = null;
    private LocationManager locationManager = null;
    /**
     * Holds exactly one GPS listener once startListening has run; getLastLocation reads index 0.
     */
    private ProviderListener[] listeners = null;

    public LocationHelper(Context context, MapHelper mapController) {
        active = false;
        this.context = context;
        this.mapController = mapController;
    }

    /**
     * Shows a cancelable, indeterminate wait dialog, created at most once per helper because of
     * the null check.
     */
    private void showProgressDialog() {
        ContextThemeWrapper themeContext = new ContextThemeWrapper(context, R.style.CustomAlertDialog);
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(themeContext,
                    context.getResources().getString(R.string.localization_title),
                    context.getResources().getString(R.string.gps_awaiting), true, true);
        }
    }

    /**
     * Needs locationManager to be non-null, as getLastLocation checks and startListening sets
     * it.
     */
    public boolean isGpsDisabled() {
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void reverseGeocode() {
        // A latitude or longitude of exactly zero counts as no fix, the same rule the listener and
        // the map use.
        if (this.getLocation().getLatitude() == 0 || this.getLocation().getLongitude() == 0) {
            return;
        }
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Asks for at most one address. Geocoder failures, such as an IOException without
            // network, are caught and printed.
            List<Address> addresses = geocoder.getFromLocation(this.getLocation().getLatitude(),
                    this.getLocation().getLongitude(), 1);
            if (addresses != null) {
                addresses.get(0).getAddressLine(0);
                addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Location getLastLocation() {
        if (locationManager != null) {
            Location loc = listeners[0].getLastLocation();
            // With no usable fix and GPS switched off, the wait dialog is shown. In every case the
            // stored Location is returned, even at zero coordinates.
            if (loc == null || loc.getLatitude() == 0 || loc.getLongitude() == 0) {
                if (isGpsDisabled()) {
                    showProgressDialog();
                }
            } else {
                return loc;
            }
            return loc;
        }
        return unknownLocation;
    }

    public Location getLocation() {
        return getLastLocation();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Requests GPS updates at most every 5000 ms with no minimum distance. Returns false on a
     * SecurityException, as when location permission is missing, or an IllegalArgumentException.
     * Otherwise it seeds from the last known fix and returns true.
     */
    public boolean startListening () {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (listeners == null) {
            listeners = new ProviderListener[]{
                    new ProviderListener(LocationManager.GPS_PROVIDER, locationManager)
            };
        }
        try {
            if (locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, listeners[0]);
            }
        } catch (SecurityException | IllegalArgumentException ex) {
            return false;
        }
        for (ProviderListener listener : listeners) {
            listener.pollLastKnown();
        }
        return true;
    }

    public boolean publishLocation() {
        // Any Location from the listener passes this check, even one still at 0,0, which MapHelper
        // then ignores.
        if (getLocation() != unknownLocation) {
            reverseGeocode();
            mapController.showLocation(getLocation());
            LocationRegistry.setLocation(getLocation());
            CourseLocator.updateLocation(getLocation());
            return true;
        }
        return false;
    }

    public void stopListening () {
        // Errors while removing a listener are swallowed so the remaining listeners are still
        // removed.
        if (locationManager != null && listeners != null) {
            for (ProviderListener listener : listeners) {
                try {
                    locationManager.removeUpdates(listener);
                } catch (Exception ex) {
                    // Nothing
                }
            }
        }
    }

    /**
     * Tracks one provider's latest fix. lastLocation starts as an empty Location for the provider,
     * then is replaced by the last known fix or overwritten in place by live fixes.
     */
    private class ProviderListener implements LocationListener {

        String provider;
        LocationManager manager;
        Location lastLocation;
        long lastUpdate;

        ProviderListener(String provider, LocationManager manager) {
            this.manager = manager;
            lastLocation = new Location(provider);
            lastUpdate = System.currentTimeMillis();
            this.provider = provider;
        }

        private Location getLastLocation() {
            return lastLocation;
        }

        /**
         * Publishes even when no last known fix exists, in which case the empty starting Location
         * goes out. A missing permission is handled like having no fix.
         */
        void pollLastKnown() {
            Location lastKnownLocation = null;
            try {
                lastKnownLocation = this.manager.getLastKnownLocation(this.provider);
            } catch (SecurityException ex) {
                // Nothing
            }
            if (lastKnownLocation != null) {
                lastLocation = lastKnownLocation;
            }
            mapController.showLocation(lastLocation);
            LocationRegistry.setLocation(lastLocation);
            CourseLocator.updateLocation(lastLocation);
        }

        @Override
        public void onLocationChanged(Location newLocation) {
            if (newLocation == null || newLocation.getLatitude() == 0 || newLocation.getLongitude() == 0) {
                return;
            }
            // Only fixes from the GPS and simulatedGPS providers are taken. set copies the fix
            // into the existing object, so references handed out earlier follow it.
            if (newLocation.getProvider().equals(LocationManager.GPS_PROVIDER)
                    || newLocation.getProvider().equals("simulatedGPS")) {
                lastLocation.set(newLocation);
                lastUpdate = System.currentTimeMillis();
                mapController.showLocation(newLocation);
                LocationRegistry.setLocation(newLocation);
                CourseLocator.updateLocation(newLocation);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Nothing
        }

        /**
         * When GPS is switched back on, re-reads the last known fix and publishes it again to all
         * three consumers.
         */
        @Override
        public void onProviderEnabled(String provider) {
            pollLastKnown();
            reverseGeocode();
            mapController.showLocation(lastLocation);
            LocationRegistry.setLocation(lastLocation);
            CourseLocator.updateLocation(lastLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Nothing
        }
    }
}
