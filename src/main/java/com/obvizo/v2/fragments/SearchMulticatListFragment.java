/*
 * A base class for paged item lists under a navbar. onCreate decides whether search is on from the
 * section's search URL. onCreateView then builds the header rows, which subclasses fetch through
 * getHeaderRows and add to their list. The headers push the rows below whatever is drawn over the
 * list: the navbar, plus the pager's category indicator when there is one. A subclass performs the
 * search itself, and can swap the list for the "Gone Fishing" page and back.
 */
package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of a section's items, loaded page by page. Its first rows are headers: the search bar
 * when the section has a search URL, then the first cell, which keeps the items below the navbar.
 */
public abstract class SearchMulticatListFragment extends NavbarFragment implements IDataManager.ItemsListener,
        PullToRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreate, before the view is built. A subclass may overwrite it after super.onCreate,
     * and onCreateView will honour the new value.
     */
    protected boolean mSearchEnabled;
    /**
     * Null when search is off.
     */
    protected LinearLayout mSearchLL;
    protected View mFirstCell;
    /** The URL of the next page; null on the last one. */
    protected String mNextPage;
    /**
     * Created on the first processGoneFishing call and then reused.
     */
    private TextView mGoneFishing;

    public SearchMulticatListFragment() {
    }

    public SearchMulticatListFragment(String pSectionId, int pSubsectionIndex) {
        super(pSectionId, pSubsectionIndex);
    }

    /** Lists the items that match the keywords. */
    public abstract void search(String keywords);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses may override getSearchUrlPattern. A null, empty or blank URL turns search
        // off.
        mSearchEnabled = Utils.isStringValid(getSearchUrlPattern());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super builds the navbar and sets mCategoryTemplate, which getCategoryOffset reads, so
        // this call must come first.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mFirstCell = new View(getActivity());
        // Only one header carries the offset. With navbar height h inside a pager, an offset of 2h
        // goes either to the search bar's top padding (search on) or to this cell's height (search
        // off).
        mFirstCell.setMinimumHeight(mSearchEnabled ? 0 : getCategoryOffset());
        if (mSearchEnabled) {
            mSearchLL = new LinearLayout(getActivity());
            mSearchLL.setPadding(0, getCategoryOffset(), 0, 0);
            EditText keywords = new EditText(getActivity());
            keywords.setHint(R.string.search_hint);
            keywords.setSingleLine();
            keywords.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Runs for any editor action and passes the raw text, which may be empty or
                    // untrimmed.
                    search(view.getText().toString());
                    return true;
                }
            });
            mSearchLL.addView(keywords, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return v;
    }

    /** The list's header rows: the search bar when search is on, then the first cell. */
    public List<View> getHeaderRows() {
        // At most two rows.
        List<View> rows = new ArrayList<View>(2);
        if (mSearchEnabled) {
            rows.add(mSearchLL);
        }
        // The first cell is always present and always last.
        rows.add(mFirstCell);
        return rows;
    }

    protected String getSearchUrlPattern() {
        return Settings.getGbsettingsSectionsSearchUrl(mSectionId);
    }

    /**
     * The height of what stands over the list: the navbar, and below it the category indicator of
     * the pager that holds this list, if any.
     */
    protected int getCategoryOffset() {
        // Both conditions are needed. The same list on its own screen gets one navbar height, and
        // inside a PAGER or CIRCLEBAND pager it gets two.
        boolean indicator = getParentFragment() != null && mCategoryTemplate != SettingsConstants.CategoryTemplate.NONE;
        return CommonConstants.NAVBAR_HEIGHT * (indicator ? 2 : 1);
    }

    /** Shows the "Gone Fishing" page of a deactivated app in place of the list. */
    protected void processGoneFishing(AbsListView list) {
        // Built once and added to the content view. Later calls only switch visibility.
        if (mGoneFishing == null) {
            mGoneFishing = new TextView(getActivity());
            mGoneFishing.setText(R.string.gone_fishing);
            mGoneFishing.setTextSize(24);
            mGoneFishing.setGravity(Gravity.CENTER);
            getContentView().addView(mGoneFishing);
        }
        list.setVisibility(View.GONE);
        mGoneFishing.setVisibility(View.VISIBLE);
    }

    /** Shows the list again in place of the "Gone Fishing" page. */
    protected void unlockFromGoneFishing(AbsListView list, BaseAdapter adapter) {
        // Null if the page was never shown. The list is made visible either way.
        if (mGoneFishing != null) {
            mGoneFishing.setVisibility(View.GONE);
        }
        list.setVisibility(View.VISIBLE);
        // Redraws the rows from the adapter's current data.
        adapter.notifyDataSetChanged();
    }
}
