/*
 * Lays a pager of subsection place lists and a single map side by side in a horizontally scrolled
 * container, and switches between the two. A scroll X of 0 shows the lists; a scroll X equal to
 * the screen width shows the map, whose holder is sized to exactly that width. Each list page
 * reports its loaded places through mMapsListListener, which stores them by subsection and redraws
 * the map when that page is on screen. Selecting another page redraws the map from the stored
 * list. The category indicator is hidden on the way to the map and, with more than one subsection,
 * shown again on the way back.
 */
package com.obvizo.v2.fragments.map;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.adapters.MapsListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.ArrayList;
import java.util.List;

public class MapsListPagerFragment extends SimpleNavbarPagerFragment {
    private final static String TAG = MapsListPagerFragment.class.getSimpleName();
    private MapClassicFragment mMapClassicFragment;
    private SettingsConstants.TemplateType mTemplateType;
    private int mDeviceWidth;
    /**
     * Horizontal container scrolled to switch views; toggleMapAndList reads its scroll X to tell
     * which view is showing.
     */
    private LinearLayout mFragmentContainer;
    /** Sparse array to store map points list for each subsection. Used to refresh all markers following current screen */
    private SparseArray<List<GBMaps>> mMapsListItemsBySubsection = new SparseArray<List<GBMaps>>();
    /** Listener definition used to communicate back to this fragment when items have been retrieved for the map*/
    private MapsListListener mMapsListListener = new MapsListListener() {
        @Override
        public void refreshMapPlaces(ArrayList<GBMaps> pointsList, int subsectionIndex) {
            // Section-level lists (-1) are stored under key 0, which is the key
            // refreshMarkersOnMap reads for page 0.
            int subsection = subsectionIndex == -1 ? 0 : subsectionIndex;
            mMapsListItemsBySubsection.put(subsection, pointsList);
            
            // Refresh only what's currently displayed
            if(subsectionIndex == -1 || mPager.getCurrentItem() == subsectionIndex) {
                // For example, a report for subsection 2 while page 0 is showing is only stored;
                // it reaches the map when page 2 is selected.
                mMapClassicFragment.refreshMapPoints(pointsList, subsectionIndex);
            }
        }
    };

    public MapsListPagerFragment() {
    }

    public MapsListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template_type) {
        super(pSectionId, pSubsectionIndex);
        mTemplateType = template_type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GBLog.i(TAG, "onCreateView");
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.maps_layout, getContentView(), true);

        mFragmentContainer = ((LinearLayout) v.findViewById(R.id.maps_fragment_pager_fragment_container));
        FrameLayout fragmentMapsContainer = (FrameLayout) v.findViewById(R.id.maps_fragment_pager_map_holder);

        // Screen width in pixels: this is both the width of the map holder and the scroll X that
        // brings the map into view.
        mDeviceWidth = getResources().getDisplayMetrics().widthPixels;

        // Init pager with correct Adapter and layout behavior
        mPager = (ViewPager) v.findViewById(R.id.maps_fragment_classic_view_pager);
        // The adapter receives the listener, which is how each list page can report back to this
        // fragment.
        MapsListPagerAdapter mpa = new MapsListPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType, mMapsListListener);
        mPager.setAdapter(mpa);

        // Parameter container for map layout
        fragmentMapsContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        // Init the map fragment
        mMapClassicFragment = new MapClassicFragment(mSectionId);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The tag includes this fragment's hash code, so the map of each instance gets its own
        // tag.
        ft.add(fragmentMapsContainer.getId(), mMapClassicFragment, "map" + hashCode());
        ft.commit();

        // When click, will go to map or go to list
        if(Settings.getGbsettingsSectionsDisplaylist(mSectionId)) {
            mNavbar.addRightButton(CommonNavbarButton.createTwoStatesButton(getActivity(),
                    mSectionId, R.drawable.button_mapmode_classic, R.drawable.button_listmode_classic),
                    new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    toggleMapAndList();
                    // change icon
                    pView.setSelected(!pView.isSelected());
                }
            });
        } else {
            scrollToMapWithoutAnim();
        }

        // Separately, a section not set to show the list first starts on the map.
        if(!Settings.getGbsettingsSectionsDisplaylistfirst(mSectionId)) {
            scrollToMapWithoutAnim();
        }

        // Init pager behaviour
        initPagerBehaviour();
        return v;
    }

    /**
     * Overridden to refresh the markers on the map when a page is selected.
     */
    @Override
    protected void initPagerBehaviour() {
        // The parent's setup runs first; the listener set below uses a setter that holds one
        // listener, so it replaces any listener set the same way there.
        super.initPagerBehaviour();

        // Add page listener to catch only when user selects a page. Refresh the map markers for that page
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the category selection in step with the page, then redraws that page's
                // markers.
                setSelection(position);
                refreshMarkersOnMap(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void toggleMapAndList() {
        ScrollAnim ani;
        // A non-zero scroll X means the map is showing, so the animation runs back to 0; otherwise
        // it runs from 0 to the screen width.
        if (mFragmentContainer.getScrollX() != 0) {
            // Change view for list
            ani = new ScrollAnim(mFragmentContainer.getScrollX(), 0);
            // With several subsections, the category indicator reappears only after the slide back
            // ends, but it is hidden before the slide to the map starts.
            if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showOrHideCategorie(true);
                    }
                });
            }
        } else {
            // Change view for map
            ani = new ScrollAnim(0, mDeviceWidth);
            if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
                showOrHideCategorie(false);
            }
        }
        // A 300 ms slide that slows toward its end.
        ani.setDuration(300);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.setStartOffset(0);
        mFragmentContainer.startAnimation(ani);
    }

    /**
     * Show or hide the category indicator
     */
    private void showOrHideCategorie(boolean visible) {
        // Only the circle-band and pager category templates have an indicator to toggle; any other
        // template changes nothing here.
        switch (mCategoryTemplate) {
        case CIRCLEBAND:
            mCircleBand.setVisibility(visible ? View.VISIBLE : View.GONE);
            break;
        case PAGER:
            mCategoryPagerIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
            break;
        default:
            break;
        }
        // When hiding, the area under the navbar shrinks to the navbar's own height; showing does
        // not restore that height here.
        if(!visible) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mUnderNavbar.getLayoutParams();
            rlp.height = mNavbar.getHeight();
            mUnderNavbar.setLayoutParams(rlp);
        }
    }

    private void scrollToMapWithoutAnim() {
        // On met la view du 2eme layout
        mFragmentContainer.scrollTo(mDeviceWidth, 0);
        // Jumps straight to the map, then hides the category indicator 1200 ms later on the
        // current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrHideCategorie(false);
            }
        }, 1200);
    }

    private void refreshMarkersOnMap(int subsectionIndex) {
        // A subsection that has not reported items yet yields null, which is passed on as is.
        mMapClassicFragment.refreshMapPoints(mMapsListItemsBySubsection.get(subsectionIndex), subsectionIndex);
    }

    /**
     * Moves the scroll X of mFragmentContainer between two values by the interpolated time; for
     * example, going from 0 to 1080 at time 0.5 gives 540.
     */
    private class ScrollAnim extends Animation {
        private int mTargetedX;
        private int mInitialX;

        public ScrollAnim(int pInitialX, int pTargetedX) {
            mInitialX = pInitialX;
            mTargetedX = pTargetedX;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newScrollx = (int) (mInitialX + (mTargetedX - mInitialX) * interpolatedTime);
            mFragmentContainer.scrollTo(newScrollx, 0);
        }
    }
    
    /** Listener used in order to refresh markers on map when items are called in list part of the fragment */ 
    public interface MapsListListener {
        /**
         * Receives the whole list currently held by a list page, with its subsection index, or -1
         * for a section shown without subsections.
         */
        public void refreshMapPlaces(ArrayList<GBMaps> pointsList, int subsectionIndex);
    }
}
