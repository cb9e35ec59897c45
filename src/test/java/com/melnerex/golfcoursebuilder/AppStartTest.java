/*
 * Drives LoadingActivity with permissions and a fix in place, and polls until it launches
 * MainActivity. It then builds MainActivity from that intent and checks the toolbar, the drawer
 * and the home fragment. Finally it renders the window into a 1080 by 1920 PNG; NATIVE graphics
 * mode makes the drawing produce real pixels.
 */
package com.melnerex.golfcoursebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.melnerex.golfcoursebuilder.activity.LoadingActivity;
import com.melnerex.golfcoursebuilder.activity.MainActivity;
import com.melnerex.golfcoursebuilder.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start as the launcher runs it; also the README's start command, which writes the main
 * screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void loadingScreenCountsToHundredThenOpensTheMainScreen() throws Exception {
        App.reset();
        App.grantAll();
        App.gps(App.LAT, App.LNG);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TextView progressText = loading.findViewById(R.id.textView);
        Intent next = null;
        // Polls at most 400 times with 20 ms sleeps, about 8 seconds in all, because a timer
        // thread outside the looper drives the count. Each pass runs the main looper so that the
        // posted UI updates happen.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(20);
            App.idle();
            next = shadowOf(loading).getNextStartedActivity();
        }
        assertNotNull("MainActivity was not started", next);
        // By the time the next activity is started, the label must already read 100%.
        assertEquals("100%", progressText.getText().toString());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The timer thread finishes the loading screen right after starting the next one.
        for (int i = 0; i < 100 && !loading.isFinishing(); i++) Thread.sleep(10);
        assertTrue(loading.isFinishing());

        // Building from the captured intent gives MainActivity whatever LoadingActivity put in
        // that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        App.idle();
        assertNotNull(main.getSupportActionBar());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertNotNull(drawer.findViewById(R.id.nav_view));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.f_home) instanceof HomeFragment);

        View root = main.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920, so the drawing fills
        // the bitmap of that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The relative path resolves against the test run's working directory.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file is the only check made on the image.
        assertTrue(png.length() > 0);
    }
}
