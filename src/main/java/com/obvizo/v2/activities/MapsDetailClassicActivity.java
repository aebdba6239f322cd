/*
 * Builds its screen in code: a full-size pager of place details with the section's navbar laid
 * over its top. The place ids, section id and start position come from the intent. Each page gets
 * the place that DataManager kept under its id, so a place not kept there reaches the page as
 * null. onScroll takes a vertical scroll offset and sets the navbar's opacity from it.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.map.MapsDetailFragment;
import com.obvizo.v2.views.GBNavbar;

import java.util.ArrayList;

/**
 * Pages through the places of a list ("items", their ids), from the one at "selectedItem". Its
 * navbar stands over the page, transparent over the header image, and fades in as the page scrolls.
 */
public class MapsDetailClassicActivity extends GBActivity {

    private GBNavbar mNavbar;
    private float mHeaderHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> ids = getIntent().getStringArrayListExtra("items");
        final String sectionId = getIntent().getStringExtra("sectionIndex");
        mHeaderHeight = getResources().getDimension(R.dimen.detail_header_height);

        RelativeLayout root = new RelativeLayout(this);
        ViewPager pager = new ViewPager(this);
        // The pager needs an id so that FragmentStatePagerAdapter can save and restore its pages'
        // state.
        pager.setId(R.id.maps_detail_pager);
        root.addView(pager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNavbar = new GBNavbar(this, Settings.getGbsettingsSectionsTitle(sectionId));
        // mutate() gives the navbar its own copy of the background's state, so the alpha of 0
        // (fully transparent) set here, and later in onScroll, doesn't reach other drawables
        // sharing it.
        mNavbar.getBackground().mutate().setAlpha(0);
        Button back = new Button(this);
        back.setText(R.string.back);
        mNavbar.addLeftButton(back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(mNavbar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonConstants.NAVBAR_HEIGHT));
        setContentView(root);

        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return ids.size();
            }

            @Override
            public Fragment getItem(int position) {
                return new MapsDetailFragment(sectionId, DataManager.instance().getItem(ids.get(position)), false);
            }
        });
        // Without a "selectedItem" extra the pager starts at the first place.
        pager.setCurrentItem(getIntent().getIntExtra("selectedItem", 0));
    }

    /** The navbar grows opaque as the page scrolls over the header image: fully once past it. */
    public void onScroll(int l, int t) {
        // For a header 200 px high, t = 100 gives 255 × 0.5 = 127 after truncation; t = 300 is
        // capped at 1, giving 255.
        mNavbar.getBackground().setAlpha((int) (255 * Math.min(1f, t / mHeaderHeight)));
    }
}
