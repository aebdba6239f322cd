/*
 * Shows one section's fragment in the content area and, when started with a link, opens that link
 * too. Sections replace each other with no back entry, while pushFragment adds fragments that back
 * can undo. The activity is also the listener for internal links that name no section, and it
 * hands those to the outside viewer.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.map.MapsListPagerFragment;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;

/**
 * Shows a section: the one named by the "sectionId" extra, else the first of the settings. A "url"
 * extra is then opened as a link of the app's pages is: an internal link opens its section, another
 * goes to the outside viewer.
 */
public class RootActivity extends GBActivity implements GBLinksManager.DeepLinkListener {

    public static final String EXTRA_SECTION_ID = "sectionId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment that was shown. Adding a
        // section again would stack a second one, and the link would be opened twice.
        if (savedInstanceState != null) {
            return;
        }
        String sectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);
        // An unknown or missing section id falls back to the first section in the settings file's
        // order.
        openSection(sectionId != null && Settings.hasSection(sectionId) ? sectionId : Settings.getGbsettingsSectionsIds().get(0));

        String url = getIntent().getStringExtra("url");
        // An internal link naming a section starts RootActivity again for that section. One naming
        // no section comes back through onDeepLinkingFailed.
        if (Utils.isStringValid(url) && !GBLinksManager.instance().launchInternalLinkChecking(this, this, url, sectionId, false)) {
            IntentUtils.doActionView(this, url);
        }
    }

    /** Shows the section in place of the one shown. */
    public void openSection(String sectionId) {
        // MAPS_CLASSIC, the only template, is the places list beside their map.
        Fragment section = new MapsListPagerFragment(sectionId, -1, Settings.getGbsettingsSectionsTemplate(sectionId));
        // No back-stack entry is added, so back does not return to the section that was shown
        // before.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, section).commit();
    }

    /**
     * Shows the fragment in place of the one shown, with these animations; back brings the previous one back.
     */
    public void pushFragment(String sectionId, Fragment fragment, int enter, int exit, int popEnter, int popExit) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(android.R.id.content, fragment).addToBackStack(sectionId).commit();
    }

    @Override
    public void onDeepLinkingFailed(String url) {
        IntentUtils.doActionView(this, url);
    }
}
