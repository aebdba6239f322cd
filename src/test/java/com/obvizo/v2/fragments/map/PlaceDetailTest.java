/*
 * Robolectric tests of the place detail screen. openFirstPlace gives the device a fix, starts the
 * app with four places, taps the first place's row, and builds MapsDetailClassicActivity from the
 * intent that the tap started. page picks, among the ViewPager's scroll views, the one whose
 * parent's left edge equals the pager's scroll offset, which is the page on screen. The tests
 * check that page's views, the HTML in its WebView, its buttons, header shrinking and swiping, and
 * how the WebView client routes links.
 */
package com.obvizo.v2.fragments.map;

import static com.obvizo.v2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.views.GBNavbar;
import com.obvizo.v2.views.ObservableScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

    /** Opens the detail of the list's first place, as a tap on it does. */
    private static MapsDetailClassicActivity openFirstPlace() throws Exception {
        // With this fix, the first place shows 1,5 km.
        TestSupport.locate(48.85, 2.35);
        RootActivity root = TestSupport.startApp(4);
        ListView list = TestSupport.find(TestSupport.list(root, 0).getView(), ListView.class).get(0);
        // Position 2 is the first place's row, as the wait for Musée des Arts confirms; the rows
        // before it hold no place.
        list.performItemClick(list.getChildAt(2), 2, 2);
        MapsDetailClassicActivity detail = Robolectric.buildActivity(MapsDetailClassicActivity.class,
                shadowOf(root).getNextStartedActivity()).setup().get();
        // The page may not exist at once, so the wait covers both the page existing and its title
        // showing.
        waitFor(() -> page(detail) != null && TestSupport.texts(page(detail)).contains("Musée des Arts"));
        return detail;
    }

    /** The page on screen. */
    private static View page(MapsDetailClassicActivity detail) {
        ViewPager pager = detail.findViewById(R.id.maps_detail_pager);
        return TestSupport.find(pager, ObservableScrollView.class).stream()
                .filter(page -> ((View) page.getParent()).getLeft() == pager.getScrollX()).findFirst().orElse(null);
    }

    /**
     * The place's title, address, header image, content in the template with the section's
     * fonts, its photo faded in, its buttons and its map; scrolling shrinks the header; a swipe shows
     * the next place.
     */
    @Test
    public void detailShowsThePlace() throws Exception {
        MapsDetailClassicActivity detail = openFirstPlace();
        View page = page(detail);
        assertTrue(TestSupport.texts(page).containsAll(List.of("Musée des Arts", "12 rue de Rivoli, Paris")));
        assertEquals("1,5 km", ((TextView) page.findViewById(R.id.maps_location_detail_km)).getText().toString());
        // The header image arrives later, so the test waits for a drawable.
        waitFor(() -> ((ImageView) page.findViewById(R.id.maps_detail_image)).getDrawable() != null);
        // The map's only text is the marker's title and address, joined by a newline.
        assertEquals(List.of("Musée des Arts\n12 rue de Rivoli, Paris"), TestSupport.texts(page.findViewById(R.id.mapview)));

        WebView web = page.findViewById(R.id.maps_location_detail_web);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>Paintings and sculptures from five centuries.</p>"));
        // The CSS built from the section's fonts gives the family, a pixel size, the colour as
        // rgba with a two-decimal alpha, and the alignment.
        assertTrue(html.contains("h1 { font-family: 'sans-serif'; font-size: 20px; color: rgba(33,33,33,1.00); text-align: left; }"));
        assertTrue(html.contains("<style type=\"text/css\">.content p { line-height: 1.4; }</style>"));
        // The header image is not part of the HTML, and the photo's img starts with an empty src
        // that is filled in later.
        assertTrue(!html.contains("header1.png") && html.contains("id=\"ph1\" src=\"\""));
        // onPageFinished is fired by hand because the shadow WebView loads nothing, and the
        // photo's fade-in only follows this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // Once the photo is in the cache, the page runs fadeIn with the img's id and a file URL.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:fadeIn('ph1', 'file://"));

        List<Button> buttons = TestSupport.find(page, Button.class);
        // The buttons in the container are, in order: phone number, route, website and mail.
        assertEquals(List.of("+33140205050", "Route", "Website", "Mail"),
                TestSupport.texts(page.findViewById(R.id.maps_location_list_detail_button_container)));
        String[] actions = { Intent.ACTION_CALL, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_SENDTO };
        String[] uris = { "tel:+33140205050", "http://maps.google.com/maps?daddr=48.8606,2.3376", "http://www.m1.example", "mailto:contact@arts.example" };
        // Each click must start the intent at the same index; getNextStartedActivity consumes that
        // intent, so each loop pass reads only its own click's intent.
        for (int i = 0; i < 4; i++) {
            buttons.get(i).performClick();
            Intent started = shadowOf(detail).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            assertEquals(Uri.parse(uris[i]), started.getData());
        }

        View header = page.findViewById(R.id.maps_detail_image_container);
        int height = header.getLayoutParams().height;
        // Scrolling the page by 50 px must shrink the header by the same 50 px.
        page.scrollTo(0, 50);
        assertEquals(height - 50, header.getLayoutParams().height);
        GBNavbar navbar = TestSupport.find(detail.getWindow().getDecorView(), GBNavbar.class).get(0);
        // An alpha strictly between 0 and 255 shows that the navbar background is part-way faded.
        assertTrue(navbar.getBackground().getAlpha() > 0 && navbar.getBackground().getAlpha() < 255);

        ((ViewPager) detail.findViewById(R.id.maps_detail_pager)).setCurrentItem(1, false);
        waitFor(() -> TestSupport.texts(page(detail)).contains("Musée de la Mer"));
    }

    /**
     * An internal link opens its section, or the outside viewer when it names none; a video
     * link shows the service-missing dialog; another link opens in the outside viewer.
     */
    @Test
    public void linksOfTheContent() throws Exception {
        MapsDetailClassicActivity detail = openFirstPlace();
        WebView web = page(detail).findViewById(R.id.maps_location_detail_web);
        // An obvizo link naming section 1001 opens RootActivity for that section.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "obvizo://1001");
        Intent section = shadowOf(detail).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), section.getComponent().getClassName());
        assertEquals("1001", section.getStringExtra(RootActivity.EXTRA_SECTION_ID));

        // An obvizo link naming no section of the app goes to the outside viewer with the link
        // unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "obvizo://42");
        assertEquals(Uri.parse("obvizo://42"), shadowOf(detail).getNextStartedActivity().getData());

        // the video parameter, as the fragment reads it
        String source = new String(Files.readAllBytes(Paths.get("src/main/java/com/obvizo/v2/fragments/map/MapsDetailFragment.java")));
        // The pattern finds a quoted "name=([^?&]+)" in the fragment's source and captures the
        // name, so the link built below uses whichever query parameter the fragment reads.
        Matcher parameter = Pattern.compile("\"(\\w+)=\\(\\[\\^\\?&\\]\\+\\)\"").matcher(source);
        assertTrue(parameter.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://video.example/v?" + parameter.group(1) + "=abc123");
        // A video link must leave a dialog showing.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Any other link goes to the outside viewer.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/page");
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("http://www.example.org/page"), viewer.getData());
    }
}
