package ads;

import android.app.Activity;

/**
 * Stand-in for the app's ad service, which is not rebuilt here: it shows no ads and only keeps
 * the state that MainActivity sets, so that a run can read it.
 */
public class AdManager {
    private boolean started;
    private boolean enabled;
    private int loads;
    private boolean destroyed;

    public AdManager(Activity activity) {
    }

    public void init(Activity activity) {
    }

    public void start() {
        started = true;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void loadAds(Activity activity) {
        loads++;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLoads() {
        return loads;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
