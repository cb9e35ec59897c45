/*
 * Sets the app theme on an activity, and paints navigation views, scroll views and linear layouts
 * with the current theme's colorBackground. The three public style methods differ only in the view
 * type they accept, and all of them share one private helper.
 */
package util;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.material.navigation.NavigationView;
import com.melnerex.golfcoursebuilder.R;

/**
 * Applies the app's theme to a screen, and its background to the views that the screens style.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void applyTheme(Activity activity) {
        // setTheme affects only views inflated after the call, so it has to run before the
        // activity sets its content view.
        activity.setTheme(R.style.AppTheme);
    }

    public static void styleNavigationView(NavigationView view) {
        styleBackground(view);
    }

    public static void styleScrollView(ScrollView view) {
        styleBackground(view);
    }

    public static void styleLayout(LinearLayout view) {
        styleBackground(view);
    }

    private static void styleBackground(View view) {
        TypedValue background = new TypedValue();
        // Passing true makes resolveAttribute follow references, so background.data holds the
        // colour value itself rather than a resource reference.
        view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        view.setBackgroundColor(background.data);
    }
}
