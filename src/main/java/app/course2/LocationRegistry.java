/*
 * Holds the latest location and weak references to the play and home fragments, so fragments can
 * be collected without unregistering. setLocation stores each fix and pushes it to the registered
 * play fragment if it is still alive, and clearReferences detaches the play screen and tells the
 * home fragment to drop it.
 */
package app.course2;

import android.content.Context;
import android.location.Location;

import com.melnerex.golfcoursebuilder.fragment.HomeFragment;

import java.lang.ref.WeakReference;

public final class LocationRegistry {

    /**
     * The latest fix is kept even when no play fragment is registered, so getLocation can serve a
     * fragment created later; it stays null until the first setLocation.
     */
    private static Location location;
    private static WeakReference<PlayCourseFragment> playFragmentRef;
    private static WeakReference<HomeFragment> homeFragmentRef;
    private static WeakReference<Context> contextRef;

    /**
     * After this call, setLocation stops forwarding fixes, and the home fragment is told to clear
     * its play fragment if it still exists.
     */
    static void clearReferences() {
        playFragmentRef = null;
        contextRef = null;

        if (homeFragmentRef != null) {
            HomeFragment homeFragment = homeFragmentRef.get();
            if (homeFragment != null) homeFragment.clearPlayFragment();
        }
    }

    public static void register(Context context, PlayCourseFragment playCourseFragment) {
        playFragmentRef = new WeakReference<>(playCourseFragment);
        contextRef = new WeakReference<>(context);
    }

    public static Location getLocation() {
        return location;
    }

    public static void setLocation(Location location) {
        LocationRegistry.location = location;
        if (playFragmentRef != null) {
            PlayCourseFragment playCourseFragment = playFragmentRef.get();
            if (playCourseFragment != null) {
                playCourseFragment.updateLocation(location);
            }
        }
    }

    public static void setHomeFragment(HomeFragment homeFragment) {
        homeFragmentRef = new WeakReference<>(homeFragment);
    }
}
