package ads;

import android.app.Activity;

/**
 * Stand-in for the app's ad service, which is not rebuilt here: it shows no ads and only keeps
 * the state that MainActivity sets, so that a run can read it.
 */
public class AdManager {
    private boolean enabled;
    private boolean destroyed;

    public AdManager(Activity activity) {
    }

    public void init(Activity activity) {
    }

    public void start() {
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void loadAds(Activity activity) {
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
