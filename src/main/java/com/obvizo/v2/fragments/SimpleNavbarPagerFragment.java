/*
 * Adds a row of subsection names under the navbar when the section's category template is not
 * NONE. Child i of that row stands for subsection i, and both initPagerBehaviour and setSelection
 * rely on this. A subclass builds the view, sets mPager, and then calls initPagerBehaviour. That
 * method links taps on names to pages and page changes back to the highlighted name.
 */
package com.obvizo.v2.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A section's screen that pages through its subsections. Under the navbar, the category indicator
 * names the subsections and marks the one shown; a tap on a name shows its page.
 */
public class SimpleNavbarPagerFragment extends NavbarFragment {

    /**
     * Must be set by the subclass before initPagerBehaviour, which uses it without a null check.
     */
    protected ViewPager mPager;
    /** The indicator of the CIRCLEBAND template, else null. */
    protected View mCircleBand;
    /** The indicator of the PAGER template, else null. */
    protected View mCategoryPagerIndicator;
    /**
     * Null when the template is NONE. Otherwise it is the same view as mCircleBand or
     * mCategoryPagerIndicator.
     */
    private LinearLayout mIndicator;

    public SimpleNavbarPagerFragment() {
    }

    public SimpleNavbarPagerFragment(String pSectionId, int pSubsectionIndex) {
        super(pSectionId, pSubsectionIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super sets mCategoryTemplate and builds mUnderNavbar, both of which are used below.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (mCategoryTemplate != SettingsConstants.CategoryTemplate.NONE) {
            mIndicator = new LinearLayout(getActivity());
            mIndicator.setBackgroundColor(Color.rgb(0x19, 0x76, 0xd2));
            // Each name has width 0 and weight 1, so the names share the width equally; with 4
            // subsections each takes a quarter.
            for (int i = 0; i < Settings.getGbsettingsSectionsSubsectionsCount(mSectionId); i++) {
                TextView name = new TextView(getActivity());
                name.setText(Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, i));
                name.setGravity(Gravity.CENTER);
                mIndicator.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // One navbar height tall, which matches the doubled offset in
            // SearchMulticatListFragment.getCategoryOffset.
            mUnderNavbar.addView(mIndicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    CommonConstants.NAVBAR_HEIGHT));
            // Both templates build the same row; only the field that points to it differs.
            if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                mCircleBand = mIndicator;
            } else {
                mCategoryPagerIndicator = mIndicator;
            }
        }
        return v;
    }

    /**
     * Links the pager and the indicator: a tap on a name selects its page, and a selected page is
     * marked in the indicator.
     */
    protected void initPagerBehaviour() {
        if (mIndicator != null) {
            for (int i = 0; i < mIndicator.getChildCount(); i++) {
                // A final copy of i so each listener keeps its own page index.
                final int position = i;
                mIndicator.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPager.setCurrentItem(position);
                    }
                });
            }
        }
        // Replaces any page-change listener set on the pager before.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }
        });
        // Marks the starting page, since onPageSelected does not fire for the page already shown.
        setSelection(mPager.getCurrentItem());
    }

    /** Marks the page's name in the indicator: white, the others grey. */
    protected void setSelection(int position) {
        if (mIndicator != null) {
            for (int i = 0; i < mIndicator.getChildCount(); i++) {
                // The cast holds because onCreateView adds only TextViews to the row.
                TextView name = (TextView) mIndicator.getChildAt(i);
                // A position outside 0..count-1 leaves every name grey.
                name.setSelected(i == position);
                name.setTextColor(i == position ? Color.WHITE : Color.LTGRAY);
            }
        }
    }
}
