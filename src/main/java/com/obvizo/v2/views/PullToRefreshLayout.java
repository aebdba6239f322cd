/*
 * Wraps a ListView and a bottom loading strip in a FrameLayout and runs two refresh flows over
 * them. A touch listener fires the PTR listener for a long downward drag that starts with the list
 * at its top. A scroll listener fires the RTLM listener once the last row is on screen. Each flow
 * sets its flag and shows the strip until the owner calls the matching hide method. initUI must
 * run before the hide methods, because they use mIndicator.
 */
package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

/**
 * Holds a list: pulling it down from its top asks for a refresh (PTR), reaching its end asks for
 * the next items (release-to-load-more, RTLM). An indicator shows while either runs.
 */
public class PullToRefreshLayout extends FrameLayout {

    public enum AbsListViewType {
        LISTVIEW
    }

    public interface OnRefreshListener {
        void onRefreshPTR();

        void onRefreshRTLM();
    }

    private ListView mList;
    private TextView mIndicator;
    /**
     * Set when a pull fires the PTR listener and cleared by hidePullToRefresh. While set, it
     * blocks both a second pull and any RTLM.
     */
    private boolean mPtrRefreshed = false;
    /**
     * Set when reaching the end fires the RTLM listener and cleared by hideReleaseToLoadMore.
     * While set, it blocks a second RTLM, but a pull can still fire.
     */
    private boolean mRtlmRefreshed = false;
    /** True until a page says that more items follow, so the list asks for none before its first page. */
    private boolean mNoMore = true;
    /** Where a touch that started at the list's top went down; -1 for other touches. */
    private float mDownY = -1;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the list and returns it. The navbar, header, category and section arguments place the
     * list under its screen's navbar in layouts that move it; this one stands still.
     */
    public AbsListView initUI(Activity activity, final OnRefreshListener ptrListener, AbsListViewType type, int marginTop,
            View underNavbar, View headerView, SettingsConstants.CategoryTemplate categoryTemplate, String sectionId,
            SimpleNavbarPagerFragment pagerFragment, final OnRefreshListener rtlmListener) {
        mList = new ListView(activity);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new TextView(activity);
        mIndicator.setText(R.string.loading);
        mIndicator.setGravity(Gravity.CENTER);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setBackgroundColor(Color.argb(0xcc, 0, 0, 0));
        mIndicator.setVisibility(View.GONE);
        // The strip is as tall as the navbar and is pinned over the list's bottom edge by
        // Gravity.BOTTOM in its FrameLayout params.
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, CommonConstants.NAVBAR_HEIGHT, Gravity.BOTTOM));

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sum reaching the total means the last row is visible: with 20 rows, a first
                // visible row of 15 and 5 visible rows gives 20. An empty list gives 0 >= 0, which
                // also counts once mNoMore is false.
                if (!mNoMore && !mPtrRefreshed && !mRtlmRefreshed && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mRtlmRefreshed = true;
                    mIndicator.setVisibility(View.VISIBLE);
                    rtlmListener.onRefreshRTLM();
                }
            }
        });
        mList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The list is at its top when row 0 is the first visible row and its top edge
                    // is not above the list's edge; an empty list also counts as at its top.
                    boolean atTop = mList.getFirstVisiblePosition() == 0
                            && (mList.getChildCount() == 0 || mList.getChildAt(0).getTop() >= 0);
                    // Only touches that begin at the top are remembered, so a downward drag that
                    // starts mid-list never refreshes.
                    mDownY = atTop ? event.getY() : -1;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A pull longer than the navbar's height refreshes.
                    if (mDownY >= 0 && event.getY() - mDownY > CommonConstants.NAVBAR_HEIGHT && !mPtrRefreshed) {
                        // Only the down and up positions are compared, so moves are ignored; a
                        // cancelled gesture keeps mDownY until the next down resets it.
                        mPtrRefreshed = true;
                        mIndicator.setVisibility(View.VISIBLE);
                        ptrListener.onRefreshPTR();
                    }
                    mDownY = -1;
                }
                // Returning false leaves every touch to the ListView, so it still scrolls and
                // handles clicks while being watched.
                return false;
            }
        });
        return mList;
    }

    public boolean isPtrRefreshed() {
        return mPtrRefreshed;
    }

    public boolean isRtlmRefreshed() {
        return mRtlmRefreshed;
    }

    /** Ends the refresh, whether it brought items or not. */
    public void hidePullToRefresh(boolean updated) {
        // Only the PTR flag is cleared, but the strip is hidden even if an RTLM is still running,
        // because both flows share it.
        mPtrRefreshed = false;
        mIndicator.setVisibility(View.GONE);
    }

    public void hideReleaseToLoadMore() {
        mRtlmRefreshed = false;
        mIndicator.setVisibility(View.GONE);
    }

    /** True when there are no more items to load at the end of the list. */
    public void setNoMore(boolean noMore) {
        // false lets the end-of-list check in onScroll fire; true stops it.
        mNoMore = noMore;
    }
}
