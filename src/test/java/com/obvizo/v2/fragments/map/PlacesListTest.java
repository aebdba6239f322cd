package com.obvizo.v2.fragments.map;

import static com.obvizo.v2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.fragments.search.ResultSearchListWithMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesListTest {

    private static ListView listView(MapsListClassic list) {
        return TestSupport.find(list.getView(), ListView.class).get(0);
    }

    /** A pull down from the list's top, longer than the navbar. */
    private static void pull(ListView list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 20 + 2 * CommonConstants.NAVBAR_HEIGHT, 0));
    }

    /** Taps the row at this position of the list, and returns the intent that it starts. */
    private static Intent tap(RootActivity root, ListView list, int position) throws Exception {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(root).getNextStartedActivity();
    }

    /** Searches the keywords from the list's search bar, and returns the results once they hold this many places. */
    private static ResultSearchListWithMap search(RootActivity root, String text, int places) throws Exception {
        waitFor(() -> TestSupport.find(listView(TestSupport.list(root, 0)), EditText.class).size() == 1);
        EditText keywords = TestSupport.find(listView(TestSupport.list(root, 0)), EditText.class).get(0);
        keywords.setText(text);
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> root.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ResultSearchListWithMap);
        ResultSearchListWithMap results = (ResultSearchListWithMap) root.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> results.getmListItems().size() == places);
        return results;
    }

    /**
     * The list loads its subsection's first page and, at its end, the next one; a pull reloads
     * it, geolocated; a tap on the third place opens the detail of all the places from that one.
     */
    @Test
    public void listLoadsRefreshesAndOpensDetail() throws Exception {
        RootActivity root = TestSupport.startApp(4);
        MapsListClassic list = TestSupport.list(root, 0);
        assertTrue(TestSupport.texts(listView(list)).containsAll(List.of("Musée des Arts", "12 rue de Rivoli, Paris", "Musée du Cinéma")));

        TestSupport.locate(48.85, 2.35);
        pull(listView(list));
        waitFor(() -> TestSupport.texts(listView(list)).contains("1,5 km") && list.getmListItems().size() == 4);

        // with search, the search bar and the first cell come before the places
        Intent detail = tap(root, listView(list), 2 + 2);
        assertEquals(MapsDetailClassicActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(List.of("m1", "m2", "m3", "m4"), detail.getStringArrayListExtra("items"));
        assertEquals(2, detail.getIntExtra("selectedItem", -1));
        assertEquals("1001", detail.getStringExtra("sectionIndex"));
        assertEquals(0, detail.getIntExtra("subsectionIndex", -1));
    }

    /** Keywords, accented, open their results with a back button; a result opens its detail; back returns to the list. */
    @Test
    public void searchShowsResultsThenBack() throws Exception {
        RootActivity root = TestSupport.startApp(4);
        ResultSearchListWithMap results = search(root, "musée", 3);
        assertEquals(List.of("Musée des Arts", "12 rue de Rivoli, Paris", "Musée de la Mer", "3 quai Branly, Paris"),
                TestSupport.texts(listView(results)).subList(0, 4));

        // without search, only the first cell comes before the places
        Intent detail = tap(root, listView(results), 1 + 1);
        assertEquals(List.of("m1", "m2", "m4"), detail.getStringArrayListExtra("items"));
        assertEquals(1, detail.getIntExtra("selectedItem", -1));

        List<Button> buttons = TestSupport.find(results.getView(), Button.class);
        assertEquals(List.of(root.getString(R.string.back)), TestSupport.texts(buttons.get(0)));
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        waitFor(() -> root.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MapsListPagerFragment);
        // "&" is part of the keywords, not of the URL
        assertEquals("Maison & Jardin", search(root, "& jardin", 1).getmListItems().get(0).getTitle());
    }

    /** A deactivated app shows the "Gone Fishing" page in place of the list, and asks for no more. */
    @Test
    public void deactivatedAppGoesFishing() throws Exception {
        RootActivity root = TestSupport.startApp(4);
        MapsListClassic list = TestSupport.list(root, 0);
        ListView places = listView(list);
        TestSupport.serve(true);
        pull(places);
        String goneFishing = GBApplication.getAppContext().getString(R.string.gone_fishing);
        waitFor(() -> TestSupport.texts(list.getView()).contains(goneFishing));
        assertFalse(places.isShown());
    }
}
