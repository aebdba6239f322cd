/*
 * Robolectric test of the section's map and list pager. It starts the app with four places, waits
 * for their markers, and then drives the navbar toggle. After each click it checks the container's
 * horizontal scroll, the toggle's caption and selected state, and whether the category bar shows.
 * Finally it picks the second category and checks that its places replace the markers. animate
 * completes the container's slide at once, so scroll positions can be checked right after a click.
 */
package com.obvizo.v2.fragments.map;

import static com.obvizo.v2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.views.CommonNavbarButton;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsPagerTest {

    /** Runs the view's animation to its end, as the frames would. */
    private static void animate(View view) {
        Animation animation = view.getAnimation();
        // The call at time 0 starts the animation, and the call at its duration applies its end
        // state.
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(animation.getDuration(), new Transformation());
    }

    /**
     * The section opens on the map of the first page's places; the navbar button, with the word
     * of its state, slides to the list, showing the categories, and back; the second page's places
     * replace the markers.
     */
    @Test
    public void mapListToggleAndPageMarkers() throws Exception {
        RootActivity root = TestSupport.startApp(4);
        MapView map = TestSupport.find(root.getWindow().getDecorView(), MapView.class).get(0);
        // Marker titles show up as the map view's texts, in the order of the places.
        waitFor(() -> TestSupport.texts(map).equals(List.of("Musée des Arts", "Musée de la Mer", "Maison & Jardin", "Musée du Cinéma")));
        LinearLayout container = root.findViewById(R.id.maps_fragment_pager_fragment_container);
        int width = root.getResources().getDisplayMetrics().widthPixels;
        // The map is shown while the container is scrolled by one screen width; the list side is
        // at scroll 0.
        assertEquals(width, container.getScrollX());
        // The category bar is the LinearLayout whose texts are exactly Museums and Parks.
        View categories = TestSupport.find(root.getWindow().getDecorView(), LinearLayout.class).stream()
                .filter(view -> TestSupport.texts(view).equals(List.of("Museums", "Parks"))).findFirst().get();
        // The categories are hidden while the map is shown.
        waitFor(() -> !categories.isShown());

        CommonNavbarButton toggle = TestSupport.find(root.getWindow().getDecorView(), CommonNavbarButton.class).get(0);
        // Unselected, the toggle shows the caption of its normal image.
        assertEquals("Map", toggle.getText().toString());
        toggle.performClick();
        animate(container);
        assertEquals(0, container.getScrollX());
        assertEquals("List", toggle.getText().toString());
        assertTrue(categories.isShown());
        assertTrue(toggle.isSelected());
        toggle.performClick();
        // Going back hides the categories at once, before the slide has run.
        assertFalse(categories.isShown());
        animate(container);
        assertEquals(width, container.getScrollX());

        toggle.performClick();
        animate(container);
        ((LinearLayout) categories).getChildAt(1).performClick();
        waitFor(() -> TestSupport.texts(map).equals(List.of("Parc Monceau", "Jardin des Plantes")));
    }
}
