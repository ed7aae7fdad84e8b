package com.melrotia.stickyheaderlistview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrotia.stickyheaderlistview.utils.Utils;

import java.util.List;

/**
 * One instance feeds both ListViews of a StickyHeaderListView. Each position is a real view in one
 * list and an empty spacer of the same height in the other, which keeps the rows aligned.
 */
public abstract class StickyHeaderListAdapter extends BaseAdapter {

    Context context;
    private final StickyHeaderListView stickyHeaderListView;

    public StickyHeaderListAdapter(StickyHeaderListView stickyHeaderListView) {
        context = stickyHeaderListView.getContext();
        this.stickyHeaderListView = stickyHeaderListView;
    }

    /**
     * This function returns the number of header items currently being used.
     * It is recommended that you cache return value.
     */
    public final int getHeaderCount() {
        // getHeaderPositions is called several times per getView, so it must return the same
        // positions on every call.
        return getHeaderPositions().size();
    }

    @Override
    public final int getCount() {
        // Headers and list items share one position range. For example, 3 headers and 20 items
        // give positions 0 to 22.
        return getHeaderCount() + getListCount();
    }

    @Override
    public final synchronized View getView(int position, View convertView, ViewGroup parent) {
        // create/adjust the header views in order to be able to reach them when the time comes!
        if(getHeaderPositions().size() > 0 && getHeaderPositions().contains(position)) {
            View headerView = getHeaderView(parent, position);
            // if we are inflating for the main List View
            if (parent.equals(stickyHeaderListView.mMainListView)) {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, Utils.getViewHeight(headerView));
                TextView spaceView = new TextView(context);
                spaceView.setLayoutParams(layoutParams);
                return spaceView;
            } else if (parent.equals(stickyHeaderListView.mHeaderListView)) {
                // we are inflating for the header List View so return the header view
                return headerView;
            }
        } else {
            // it wasn't a header position, let's create or reuse a normal view for each listview.
            // Only the main list recycles list items; the header list's are spacers.
            View basicView = getListViewItem(position, parent.equals(stickyHeaderListView.mMainListView) ? convertView : null, parent);
            // The header list gets an empty view as tall as the item, so only headers are visible
            // there.
            View spaceView;
            // we are inflating for the main List View
            if (parent.equals(stickyHeaderListView.mMainListView)) {
                // simply return the normal view without mucking with it
                return basicView;
            } else if (parent.equals(stickyHeaderListView.mHeaderListView)) {
                // create the space view the same way as before but with the basic view
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, Utils.getViewHeight(basicView));
                spaceView = new View(context);
                spaceView.setLayoutParams(layoutParams);
                return spaceView;
            }
        }
        // Reached only when parent is neither list, and convertView may be null.
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and list items are recycled apart, so a header's spacer never reaches
        // getListViewItem.
        return getHeaderPositions().contains(position) ? 1 : 0;
    }

    public abstract int getListCount();

    public abstract List<Integer> getHeaderPositions();

    public abstract View getHeaderView(ViewGroup parent, int position);

    public abstract View getListViewItem(int position, View convertView, ViewGroup parent);
}
