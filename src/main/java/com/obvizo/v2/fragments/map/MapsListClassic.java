/*
 * Shows the map places of a section or subsection as a pull-to-refresh list, and keeps an optional
 * listener that feeds a map in step with it. onCreateView builds the list, sends item taps to the
 * detail activity and asks for the first page. DataManager answers through itemsRetrieved or
 * itemsNotRetrieved, which update mPlacesList and the state of the pull layout. Pulling down
 * reloads from the start, releasing at the bottom loads mNextPage, and search pushes a result
 * fragment built from the search URL pattern. Content URLs may hold a [GEOLOC] placeholder, which
 * is filled with the last known position or removed.
 */
package com.obvizo.v2.fragments.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.MapsListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.fragments.search.ResultSearchListWithMap;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;

public class MapsListClassic extends SearchMulticatListFragment {

	private final static String TAG = MapsListClassic.class.getSimpleName();
	/**
	 * The same object is returned by getmListItems and passed to mListener, so whoever holds it
	 * sees every later clear and append.
	 */
	private ArrayList<GBMaps> mPlacesList = new ArrayList<GBMaps>();
	private ListView placesList;
	private MapsListClassicAdapter adapter;
	private PullToRefreshLayout pullLayout;
	/**
	 * Null when the no-argument constructor is used; itemsRetrieved then skips the map refresh.
	 */
	private MapsListPagerFragment.MapsListListener mListener;

	public MapsListClassic() {
	}

	/**
	 * Constructor used when the map is combined to the list.
	 * The listener communicates updates in the list back to the map.
	 */
	public MapsListClassic(String pSectionId, int pSubsectionIndex, MapsListPagerFragment.MapsListListener listener) {
		super(pSectionId, pSubsectionIndex);
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.list_layout, getContentView(), true);

		// With search enabled the top margin drops to 0; the section margins become the list
		// padding below.
		int marginTop = mSearchEnabled ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true),
			marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true),
			marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true),
			marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);

		// The search bar, when enabled, or else the first cell serves as the list header; the
		// search bar stays hidden until a full, non-append load reaches itemsRetrieved.
		View headerView = mSearchEnabled ? mSearchLL : mFirstCell;
		if (mSearchEnabled) { mSearchLL.setVisibility(View.GONE); }

		// Init PullToRefresh layout, and components
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.pull_to_refresh_layout);
		placesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, mUnderNavbar,
				headerView, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
		placesList.setPadding(marginLeft, marginTop, marginRight, marginBottom);
		
		adapter = new MapsListClassicAdapter(this, mSectionId);
		placesList.setAdapter(adapter);
		placesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// if search, then remove 2 positions. If not remove one
				int posPlace = mSearchEnabled ? position - 2 : position - 1;
				// Init Intent and all info in the intent
				Intent intent = new Intent(getActivity(), MapsDetailClassicActivity.class);
				// Every loaded item id is sent, not just the tapped one, with selectedItem as the
				// index into that list; for example, with search enabled a tap on list position 5
				// sends index 3.
				int nbItems = getmListItems().size();
				ArrayList<String> ids = new ArrayList<String>(nbItems);
				for(int i = 0; i < nbItems; i++) {
					ids.add(getmListItems().get(i).getId());
				}
				intent.putStringArrayListExtra("items", ids);
				intent.putExtra("subsectionIndex", mSubsectionIndex);
				intent.putExtra("selectedItem", posPlace);
				intent.putExtra("sectionIndex", mSectionId);

				Activity activity = getActivity();
				GBLog.w(TAG, activity.getClass().getName());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		});
		// Call for data
		getMapItems(true);
		return v;
	}
	
	@Override
	public void itemsNotRetrieved() {
		// Closes whichever loading indicator started the failed request; false is passed to
		// hidePullToRefresh here, while a successful load passes true.
		if(pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}
		// If deactivate, then go to "Gone Fishing" page
		if(DataManager.instance().isAppDeactivate()) {
			// Load-more is switched off before the list is turned into that page.
			pullLayout.setNoMore(true);
			processGoneFishing(placesList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer itemsContainer) {
		// Undoes any earlier Gone Fishing state before new items are shown.
		unlockFromGoneFishing(placesList, adapter);
		// If RTLM, then we keep the current items
		if(pullLayout.isPtrRefreshed()) {
			// A pull-to-refresh replaces the list and a load-more appends to it; a request from
			// neither gesture clears the list unless the container is flagged as an append.
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else if (!itemsContainer.isRTLM) {
			getmListItems().clear();
		}
		
		// A null next page marks the last page, so load-more is disabled.
		mNextPage = itemsContainer.nextPage;
		pullLayout.setNoMore(mNextPage == null);

		getmListItems().addAll(itemsContainer.items);
		((BaseAdapter) placesList.getAdapter()).notifyDataSetChanged();
		// Only on a full load: the search bar is shown and row 1 is placed the category offset in
		// pixels below the top edge of the list.
		if(!itemsContainer.isRTLM && mSearchEnabled) {
			// Put search and first view
			mSearchLL.setVisibility(View.VISIBLE);
			placesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			int offset = getCategoryOffset();
			placesList.setSelectionFromTop(1, offset);
		}
		// The map side gets the whole current list, not just the new page.
		if(mListener!=null){
			mListener.refreshMapPlaces(mPlacesList, mSubsectionIndex);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<GBMaps> getmListItems() {
		return mPlacesList;
	}

	@Override
	public void onRefreshPTR() {
		// Refresh the list
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
		getMapItems(true);
	}

	@Override
	public void onRefreshRTLM() {
		// RTLM to get next items
		String url;
		Location loc = GBGeolocManager.getInstance().getLastLocation();
		if(loc != null) {
			// mNextPage is the URL kept by the last itemsRetrieved; for example, at 48.85, 2.35
			// the placeholder becomes "48.85,2.35", and with no location it is removed.
			url = mNextPage.replace("[GEOLOC]", loc.getLatitude() + "," + loc.getLongitude());
		} else {
			url = mNextPage.replace("[GEOLOC]", "");
		}
		DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, false, true, true);
	}

	/**
	 * Uses the section URL when mSubsectionIndex is -1 and the subsection URL otherwise, then
	 * routes by whether the URL holds [GEOLOC] and whether the call is a pull-to-refresh.
	 */
	protected void getMapItems(boolean isPTR) {
		String url;
		if(mSubsectionIndex == -1) {
			url =  Settings.getGbsettingsSectionsContentUrl(mSectionId);
		} else {
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);
		}
		
		// A [GEOLOC] URL goes whole to getItemsByGeoloc only for a pull-to-refresh; otherwise the
		// placeholder is stripped, and URLs without it use the section-based getItems overload.
		if(hasGeolocPattern(url) && isPTR) {
			getItemsWithGeoloc(url);
		} else if(hasGeolocPattern(url)) { // geoloc not used
			getItemsWithoutGeoloc(url);
		} else {
			DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		}
	}

	private void getItemsWithGeoloc(String url) {
		DataManager.instance().getItemsByGeoloc(this, url, mSectionId, mSubsectionIndex, true, false, true);
	}

	private void getItemsWithoutGeoloc(String url) {
		url = url.replace("[GEOLOC]", "");
		DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, true, false, true);
	}

	/**
	 * Plain, case-sensitive substring test for the literal placeholder.
	 */
	private boolean hasGeolocPattern(String url) {
		return url.contains("[GEOLOC]");
	}

	@Override
	public void search(String keywords) {
		// Keywords are encoded, so that their "&", "?" or "#" stay part of them.
		String searchUrl = getSearchUrlPattern().replace("[KEYWORDS]", Uri.encode(keywords));
		
		// For example, the keywords "fish & chips" are already "fish%20%26%20chips" at this point;
		// [GEOLOC] is then filled with the position or removed.
		Location phoneLocation = GBGeolocManager.getInstance().getLastLocation();
		if(phoneLocation == null) {
			searchUrl = searchUrl.replace("[GEOLOC]", "");
		} else {
			searchUrl = searchUrl.replace("[GEOLOC]", phoneLocation.getLatitude() + "," + phoneLocation.getLongitude());
		}
		// Results open in a new fragment pushed onto this section's stack with fade animations,
		// showing a back button in place of the menu button.
		ResultSearchListWithMap searchFrag = new ResultSearchListWithMap(mSectionId, mSubsectionIndex);
		searchFrag.setSearchUrl(searchUrl);
		searchFrag.showMenuButton(false);
		searchFrag.showBackButton(true);
		((RootActivity)getActivity()).pushFragment(mSectionId, searchFrag, R.anim.fadein, R.anim.fadeout,
				R.anim.fadein, R.anim.fadeout);
	}

}
