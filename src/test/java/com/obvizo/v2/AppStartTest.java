/*
 * Robolectric tests of app start-up. One test starts the content server and runs the splash
 * screen. It then follows the activity the splash starts into RootActivity and checks the first
 * section's title and list. The other test checks GBApplication's configured values, and checks
 * that RootActivity's lifecycle raises and lowers the navigation depth and background counters.
 */
package com.obvizo.v2;

import static com.obvizo.v2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.views.GBNavbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The launcher shows the splash, then the first section lists the places. Prints that screen. */
    @Test
    public void launcherShowsSplashThenFirstSection() throws Exception {
        // The server must be running before the splash starts, since the section's places are
        // fetched from the app's base URL.
        TestSupport.serve(false);
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // The splash's first shown ImageView must already hold its image once setup returns.
        assertNotNull(TestSupport.find(splash.getWindow().getDecorView(), ImageView.class).get(0).getDrawable());
        // The splash starts RootActivity later, so the main looper is run until Robolectric
        // records that start.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric records the intent but does not launch it, so RootActivity is built from it
        // here, carrying any extras the splash added.
        RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
        // Musée du Cinéma is served only on the second page, so this waits until the list has
        // followed the next-page link.
        waitFor(() -> TestSupport.texts(root.findViewById(android.R.id.content)).contains("Musée du Cinéma"));
        // the title, then the map/list button
        List<String> title = TestSupport.texts(TestSupport.find(root.getWindow().getDecorView(), GBNavbar.class).get(0));
        // Counting from the end keeps the check independent of any texts that come before the
        // title.
        assertEquals("Places", title.get(title.size() - 2));
        System.out.println("Section: " + title.get(title.size() - 2));
        for (ListView list : TestSupport.find(root.getWindow().getDecorView(), ListView.class)) {
            for (String row : TestSupport.texts(list)) {
                // Empty texts print as blank lines; the others are indented under the section
                // line.
                System.out.println(row.isEmpty() ? "" : "  " + row);
            }
        }
    }

    /** The app's info, and the counters that its activities keep. */
    @Test
    public void appInfoAndCounters() {
        assertEquals("http://localhost:8765/", GBApplication.getAppBaseUrl());
        assertFalse(GBApplication.isSandboxApp());
        assertEquals("maps-api-key", GBApplication.getApiKey());
        assertEquals("maps-api-secret", GBApplication.getApiSecretKey());
        assertEquals("Obvizo Maps", GBApplication.getAppName());
        Bitmap splash = GBApplication.getAppSplashscreen();
        assertEquals(64, splash.getWidth());
        assertEquals(48, GBApplication.getAppIcon().getWidth());

        // Both counters are read first and later checked against these values, so counts left by
        // earlier activities don't matter.
        int depth = GBApplication.getNavigationDepth(), counter = GBApplication.getCounterStateForBackground();
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class).create();
        // create and destroy move the depth, and start and stop move the background counter, each
        // by one.
        assertEquals(depth + 1, GBApplication.getNavigationDepth());
        root.start();
        assertEquals(counter + 1, GBApplication.getCounterStateForBackground());
        root.stop();
        assertEquals(counter, GBApplication.getCounterStateForBackground());
        root.destroy();
        assertEquals(depth, GBApplication.getNavigationDepth());
    }
}
