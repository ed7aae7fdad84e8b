package com.melrotia.stickyheaderlistview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Single-list variant: headers and list items live in the same RecyclerView, so there are no
 * spacers and no pairing between lists.
 */
public abstract class StickyHeaderRecyclerAdapterSingle extends RecyclerView.Adapter {
    Context context;
    private final StickyHeaderRecyclerViewSingle stickyHeaderListView;

    public StickyHeaderRecyclerAdapterSingle(StickyHeaderRecyclerViewSingle stickyHeaderListView) {
        context = stickyHeaderListView.getContext();
        this.stickyHeaderListView = stickyHeaderListView;
    }

    public RecyclerView getRecyclerView() {
        return stickyHeaderListView.getRecyclerView();
    }

    /**
     * This function returns the number of header items currently being used.
     * It is recommended that you cache return value.
     */
    public int getHeaderCount() {
        return getHeaderPositionsAndTypes().size();
    }

    @Override
    public final int getItemCount() {
        // Headers and list items share one position range, so getItemViewType must cover all of
        // it.
        return getListCount() + getHeaderCount();
    }

    /**
     * @param parent
     * @param viewType integer that identifies what type of view this item should be loaded as.
     *                 This is mostly important to get the correct ViewHolders later from getListItemHolder and getHeaderViewHolder
     * @return ViewHolder, either a header holder or a list item holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // isViewTypeHeader must agree with the types returned by getItemViewType, or headers get
        // list item holders.
        if (isViewTypeHeader(viewType)) {
            viewHolder = getHeaderViewHolder(parent, viewType);
        } else {
                viewHolder = getListItemHolder(parent, viewType);

        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // All binding, headers included, is left to the subclass.
        bindUserViewHolder(holder, position);

    }

    /**
     * The view must not already have a parent; otherwise addView throws IllegalStateException.
     */
    public CroppableLayout convertViewToParralax(View view) {
        CroppableLayout croppableLayout = new CroppableLayout(view.getContext());
        croppableLayout.addView(view);
        return croppableLayout;
    }





    public abstract boolean isViewTypeHeader(int viewType);

    public abstract int getListCount();

    public abstract List<int[]> getHeaderPositionsAndTypes();

    /**
     * @param position
     * @return the item view type for this position
     */
    @Override
    public abstract int getItemViewType(int position);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder getListItemHolder(ViewGroup parent, int viewType);

    /**
     * Binds the user's view holder for the given position.
     */
    public abstract void bindUserViewHolder(RecyclerView.ViewHolder mainViewHolder, int position);

}
