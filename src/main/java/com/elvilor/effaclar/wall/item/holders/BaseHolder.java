/*
 * Base RecyclerView holder for wall cells: it keeps the parent group and the adapter, and declares
 * setItem for binding a wall item. unbound and reAttached are empty hooks for subclasses.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;
import com.melrotia.stickyheaderlistview.view.BaseStickyHeaderView;

import java.util.List;

public abstract class BaseHolder extends RecyclerView.ViewHolder implements BaseStickyHeaderView.StickyBaseHolder {

    private final ViewGroup mParent;
    protected WallAdapter mAdapter;

    public BaseHolder(ViewGroup parent, View itemView, WallAdapter adapter) {
        super(itemView);
        mParent = parent;
        mAdapter = adapter;
    }

    public abstract void setItem(WallItem item);

    public ViewGroup getViewGroup() {
        return this.mParent;
    }

    public void unbound() {

    }

    public void reAttached() {

    }

    /**
     * Converts the adapter position into a position among non-header rows by subtracting one for
     * each header entry whose first value is below it. At position 5 with headers at 0 and 3 the
     * result is 3; a header at position 5 itself is not counted.
     */
    public int getActualAdapterPosition() {
        int pos;
        int i;
        int[] header;

        pos = super.getAdapterPosition();
        List<int[]> headers = this.mAdapter.getHeaderPositionsAndTypes();

        for (i = 0; i < headers.size(); i++) {
            header = headers.get(i);
            if (header[0] < getAdapterPosition()) {
                --pos;
            }
        }
        return pos;
    }
}
