/*
 * Shared helpers for the Robolectric tests. They start the content server on the port of the app's
 * base URL, and run the main looper until an asynchronous result shows. They also give the device
 * a GPS fix, open RootActivity until its places list is filled, and walk view trees for shown
 * views of a type or for their texts. waitFor is what lets background loads finish, since
 * main-thread work queued by them runs only while the looper is idled.
 */
package com.obvizo.v2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.fragments.map.MapsListClassic;

import org.robolectric.Robolectric;

import contentserver.ContentServer;

/** Starts the content stand-in, and waits on the app's main thread. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The content stand-in, on the port of the app's base URL. */
    public static void serve(boolean deactivated) throws Exception {
        // The port is read from application_base_url so the server and the app's requests agree;
        // with deactivated true, the server answers with 403, which DataManagerTest relies on.
        ContentServer.start(Uri.parse(GBApplication.getAppContext().getString(R.string.application_base_url)).getPort(), deactivated);
    }

    /** Runs the main thread, its clock going on, until the condition holds; 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock, because idleFor advances the looper's own clock and so
        // can't measure real waiting.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping gives background threads real time to work. idleFor then runs the
            // main-thread tasks they posted and advances the looper clock by 20 ms, so delayed
            // tasks that fall due also run.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Gives the device a GPS fix at this position. */
    public static void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The shadow LocationManager hands this fix to its registered listeners.
        shadowOf((LocationManager) GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Starts the app's first screen and waits until the list of its first page holds this many places. */
    public static RootActivity startApp(int places) throws Exception {
        serve(false);
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The page fragment may not exist yet, so it is checked for null before its items are
        // counted.
        waitFor(() -> list(root, 0) != null && list(root, 0).getmListItems().size() == places);
        return root;
    }

    /** The places list of the shown section's page. */
    public static MapsListClassic list(RootActivity root, int page) {
        // The tag follows FragmentPagerAdapter's form, android:switcher:<pager id>:<position>,
        // looked up among the child fragments of the fragment in the content view.
        return (MapsListClassic) root.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.maps_fragment_classic_view_pager + ":" + page);
    }

    /** The texts of the TextViews shown under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(view, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The views of this type under the view, in order. */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Hidden views, and views under a hidden ancestor, are left out, although the walk still
        // descends into them.
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The walk is depth-first, parent before children and in child order, so results
                // follow layout order.
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
