/*
 * Reuses the section's map list, but loads from a search URL given through setSearchUrl and shows
 * no search bar.
 */
package com.obvizo.v2.fragments.search;

import android.os.Bundle;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.fragments.map.MapsListClassic;

/**
 * The places that a search URL returns, listed like the section's own, without a search bar
 */
public class ResultSearchListWithMap extends MapsListClassic {

	private String mSearchUrl;

	public ResultSearchListWithMap() {
	}

	public ResultSearchListWithMap(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex, null);
	}

	public void setSearchUrl(String searchUrl) {
		mSearchUrl = searchUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate has set the flag from the section's search URL, so the result
		// list never gets a search bar.
		mSearchEnabled = false;
	}

	@Override
	protected void getMapItems(boolean isPTR) {
		// Loads from mSearchUrl instead of the section's own URL, so setSearchUrl must be called
		// before the first load.
		DataManager.instance().getItems(this, mSearchUrl, mSectionId, mSubsectionIndex, true, false, true);
	}
}
