/*
 * Robolectric tests of DataManager's requests against the content server. The listener appends
 * each page it receives to pages and counts failures. nextPage waits for the first page that
 * arrives after it is called, so each request pairs with one nextPage call. The tests cover
 * following nextPage links, geolocated distances, the deactivated state after a 403, photo caching
 * and absolute URLs.
 */
package com.obvizo.v2.data;

import static com.obvizo.v2.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.models.GBMaps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private final DataManager data = DataManager.instance();
    private final List<IDataManager.ItemsContainer> pages = new ArrayList<>();
    private int failures;
    private final IDataManager.ItemsListener listener = new IDataManager.ItemsListener() {
        @Override
        public void itemsRetrieved(IDataManager.ItemsContainer itemsContainer) {
            pages.add(itemsContainer);
        }

        @Override
        public void itemsNotRetrieved() {
            failures++;
        }
    };

    @Before
    public void serve() throws Exception {
        // Every test starts with a server that answers normally; forbiddenMeansDeactivated
        // restarts it in refusing mode and then back.
        TestSupport.serve(false);
    }

    private IDataManager.ItemsContainer nextPage() throws Exception {
        // Taking the count before waiting means the returned page is the one that arrives after
        // this call, never an earlier one.
        int count = pages.size();
        waitFor(() -> pages.size() > count);
        return pages.get(count);
    }

    private static List<String> titles(IDataManager.ItemsContainer page) {
        List<String> titles = new ArrayList<>();
        for (GBMaps place : page.items) {
            titles.add(place.getTitle());
        }
        return titles;
    }

    /** A subsection's URL gives its first page and the next page's URL; that page gives the rest, and no next. */
    @Test
    public void pagesFollowNextPage() throws Exception {
        // No fix has been given in this test, so the places carry no distance and the next-page
        // URL has an empty geoloc value.
        data.getItemsByGeoloc(listener, Settings.getGbsettingsSectionsSubsectionsContentUrl("1001", 0), "1001", 0, true, false, true);
        IDataManager.ItemsContainer first = nextPage();
        assertEquals(List.of("Musée des Arts", "Musée de la Mer", "Maison & Jardin"), titles(first));
        assertNull(first.items.get(0).getDistanceString());
        assertEquals("places?cat=1&geoloc=&page=2", first.nextPage);
        // The first page is not flagged RTLM, while the page fetched through nextPage is flagged
        // and has no next page of its own.
        assertFalse(first.isRTLM);

        data.getItems(listener, first.nextPage, "1001", 0, false, true, true);
        IDataManager.ItemsContainer second = nextPage();
        assertEquals(List.of("Musée du Cinéma"), titles(second));
        assertNull(second.nextPage);
        assertTrue(second.isRTLM);
        // Loaded places are also kept by id, so getItem finds m4 from the second page.
        assertEquals("51 rue de Bercy, Paris", data.getItem("m4").getAddress());
    }

    /** With a fix, [GEOLOC] becomes its position, and each place comes with its distance. */
    @Test
    public void geolocatedPlacesHaveDistances() throws Exception {
        // Distances below are measured from this fix.
        TestSupport.locate(48.85, 2.35);
        data.getItemsByGeoloc(listener, "places?cat=2&geoloc=[GEOLOC]", "1001", 1, true, false, true);
        IDataManager.ItemsContainer page = nextPage();
        // Distances print in km with a comma as the decimal separator, which matches the settings'
        // French locale.
        assertEquals("4,5 km", page.items.get(0).getDistanceString());
        assertEquals("1,0 km", page.items.get(1).getDistanceString());
    }

    /** A 403 from the server: the listener hears itemsNotRetrieved, and the app is deactivated until an answer comes. */
    @Test
    public void forbiddenMeansDeactivated() throws Exception {
        TestSupport.serve(true);
        data.getItems(listener, "places", "1001", -1, true, false, true);
        waitFor(() -> failures == 1);
        // The failure is counted once, and the deactivated flag stays set until a request
        // succeeds.
        assertTrue(data.isAppDeactivate());

        TestSupport.serve(false);
        data.getItems(listener, "places", "1001", -1, true, false, true);
        // The same request against a normal server brings three places and clears the flag.
        assertEquals(3, nextPage().items.size());
        assertFalse(data.isAppDeactivate());
    }

    /** A photo arrives as a file in the cache, named to its listener by its id. */
    @Test
    public void photoArrivesInTheCache() throws Exception {
        String[] retrieved = new String[2];
        // Array slots let the lambda report back, since a lambda can capture only effectively
        // final locals.
        data.getItemPhoto("ph1", "photos/photo1.png", (uid, path) -> {
            retrieved[0] = uid;
            retrieved[1] = path;
        }, 320, 10);
        waitFor(() -> retrieved[1] != null);
        assertEquals("ph1", retrieved[0]);
        // The file must lie under the app's cache directory and hold exactly the bytes of the
        // served photo.
        assertTrue(retrieved[1].startsWith(GBApplication.getAppContext().getCacheDir().getPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/photo1.png")), Files.readAllBytes(Paths.get(retrieved[1])));
    }

    /** Relative URLs are made absolute against the app's base URL; others stay. */
    @Test
    public void absoluteUrls() {
        // A path with a leading slash is joined to the base URL without doubling the slash, a full
        // URL is returned as it is, and the empty string stays empty.
        assertEquals("http://localhost:8765/photos/a.png", data.getItemsAbsoluteUrl("/photos/a.png"));
        assertEquals("http://www.m1.example/a", data.getItemsAbsoluteUrl("http://www.m1.example/a"));
        assertEquals("", data.getItemsAbsoluteUrl(""));
    }
}
