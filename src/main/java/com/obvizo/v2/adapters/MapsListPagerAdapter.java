/*
 * Gives the section's pager one page per subsection, each a places list built from the section id,
 * the page's subsection index and the listener. The settings are read again on each call.
 */
package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.fragments.map.MapsListPagerFragment;

/**
 * A places list per subsection of the section, or one list of the whole section (index -1) when it
 * has no subsections. MAPS_CLASSIC, the only template type, lists places with MapsListClassic.
 */
public class MapsListPagerAdapter extends FragmentPagerAdapter {

    private final String mSectionId;
    private final MapsListPagerFragment.MapsListListener mListener;

    public MapsListPagerAdapter(FragmentManager fm, String sectionId, SettingsConstants.TemplateType templateType,
            MapsListPagerFragment.MapsListListener listener) {
        super(fm);
        mSectionId = sectionId;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A section with no subsections still gets one page: 0 subsections give 1 page, and 3 give
        // 3.
        return Math.max(1, Settings.getGbsettingsSectionsSubsectionsCount(mSectionId));
    }

    @Override
    public Fragment getItem(int position) {
        // The single page of a section without subsections is built with index -1 instead of 0.
        int subsectionIndex = Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) == 0 ? -1 : position;
        return new MapsListClassic(mSectionId, subsectionIndex, mListener);
    }
}
