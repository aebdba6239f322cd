/*
 * Lays out the fragment's header views and its places as one list. Positions below the header
 * count map to header views; the rest map to places, offset by that count. Both lists are read
 * from the fragment on every call, so the adapter always reflects their current contents.
 */
package com.obvizo.v2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.models.GBMaps;


/**
 * The rows of a places list: the list's header rows, then a row per place with its title, address
 * and distance
 */
public class MapsListClassicAdapter extends BaseAdapter {

    private final MapsListClassic mFragment;

    public MapsListClassicAdapter(MapsListClassic fragment, String sectionId) {
        mFragment = fragment;
    }

    private int headerCount() {
        return mFragment.getHeaderRows().size();
    }

    @Override
    public int getCount() {
        return headerCount() + mFragment.getmListItems().size();
    }

    @Override
    public Object getItem(int position) {
        // With 2 header rows, position 3 gives the place at index 1; header positions give null.
        return position < headerCount() ? null : mFragment.getmListItems().get(position - headerCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The header rows are views of their own, never recycled as place rows. */
    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? IGNORE_ITEM_VIEW_TYPE : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows can't be clicked or selected.
        return position >= headerCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < headerCount()) {
            return mFragment.getHeaderRows().get(position);
        }
        // Only place rows are recycled, so a convertView is always a place row holding these three
        // text views.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.maps_list_row, parent, false);
        GBMaps place = (GBMaps) getItem(position);
        ((TextView) row.findViewById(R.id.maps_list_row_title)).setText(place.getTitle());
        ((TextView) row.findViewById(R.id.maps_list_row_address)).setText(place.getAddress());
        TextView distance = (TextView) row.findViewById(R.id.maps_list_row_distance);
        distance.setText(place.getDistanceString());
        // A place without a distance string hides the distance view, so the row takes no room for
        // it.
        distance.setVisibility(place.getDistanceString() == null ? View.GONE : View.VISIBLE);
        return row;
    }
}
