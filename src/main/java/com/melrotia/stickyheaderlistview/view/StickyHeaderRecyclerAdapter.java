package com.melrotia.stickyheaderlistview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melrotia.stickyheaderlistview.utils.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance feeds both RecyclerViews of a StickyHeaderRecyclerView. At each position one list
 * holds the real holder and the other a SpacerViewHolder that follows its height.
 */
public abstract class StickyHeaderRecyclerAdapter extends RecyclerView.Adapter {
    Context context;
    private final StickyHeaderRecyclerView stickyHeaderListView;

    public StickyHeaderRecyclerAdapter(StickyHeaderRecyclerView stickyHeaderListView) {
        context = stickyHeaderListView.getContext();
        this.stickyHeaderListView = stickyHeaderListView;
    }

    /**
     * This function returns the number of header items currently being used.
     * It is recommended that you cache return value.
     */
    public int getHeaderCount() {
        // Only the size of this list is used here. The int[] contents are left to subclasses.
        return getHeaderPositionsAndTypes().size();
    }

    @Override
    public final int getItemCount() {
        return getListCount() + getHeaderCount();
    }

    /**
     * @param parent
     * @param viewType integer that identifies what type of view this item should be loaded as.
     *                 This is mostly important to get the correct ViewHolders later from getListItemHolder and getHeaderViewHolder
     * @return ViewHolder, a SpacerViewHolder where the other list shows the real item
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // In the main list, headers become spacers. In the header list, list items become spacers.
        // The real holder is built only to measure its height and is then dropped. If parent is
        // neither list, null is returned.
        if (isViewTypeHeader(viewType)) {
            RecyclerView.ViewHolder headerViewHolder = getHeaderViewHolder(parent, viewType);
            if (parent.equals(stickyHeaderListView.mMainRecyclerView)) {
                viewHolder = new SpacerViewHolder(parent,
                        new View(context), Utils.getViewHeight(headerViewHolder.itemView), SpacerViewHolder.SpacerType.HEADER);
            } else if (parent.equals(stickyHeaderListView.mHeaderRecyclerView)) {
                viewHolder = headerViewHolder;
            }
        } else {
            if (parent.equals(stickyHeaderListView.mMainRecyclerView)) {
                viewHolder = getListItemHolder(parent, viewType);
            } else if (parent.equals(stickyHeaderListView.mHeaderRecyclerView)) {
                viewHolder = new SpacerViewHolder(parent,
                        new View(context), Utils.getViewHeight(getListItemHolder(parent, viewType).itemView), SpacerViewHolder.SpacerType.MAIN);
            }
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Each position is paired at most once: boundSpacers records positions already linked, so
        // later binds add no further layout listeners. onViewRecycled removes an entry, so the
        // holders bound there next are paired again.
        if (holder instanceof SpacerViewHolder) { // A SpacerViewHolder
            if (!boundSpacers.contains(position)) {
                BaseStickyHeaderView.StickyBaseHolder baseHolder = (BaseStickyHeaderView.StickyBaseHolder) holder;
                RecyclerView.ViewHolder companionHolder = null;
                // if the current VH holder is a SpacerHolder for the header
                if (baseHolder.getViewGroup().equals(stickyHeaderListView.mHeaderRecyclerView)) {
                    companionHolder = stickyHeaderListView.mMainRecyclerView.findViewHolderForAdapterPosition(position);
                } else if (baseHolder.getViewGroup().equals(stickyHeaderListView.mMainRecyclerView)) {
                    companionHolder = stickyHeaderListView.mHeaderRecyclerView.findViewHolderForAdapterPosition(position);
                }

                // The companion may not be laid out yet. Leaving the position unrecorded lets the
                // next bind of either side retry.
                if (companionHolder != null) {
                    boundSpacers.add(position);
                    ((SpacerViewHolder) holder).bindToView(companionHolder.itemView);
                }
            }
        } else {
            // User holders must implement StickyBaseHolder; otherwise the cast below throws
            // ClassCastException.
            bindUserViewHolder(holder, position);
            // now bind the companion spacer to this view

            if (!boundSpacers.contains(position)) {
                BaseStickyHeaderView.StickyBaseHolder baseHolder = (BaseStickyHeaderView.StickyBaseHolder) holder;
                SpacerViewHolder companionHolder = null;
                // if the current VH holder belongs to the header list
                if (baseHolder.getViewGroup().equals(stickyHeaderListView.mHeaderRecyclerView)) {
                    // The holder at the same position in the other list is always a spacer, as set
                    // up in onCreateViewHolder.
                    companionHolder = (SpacerViewHolder) stickyHeaderListView.mMainRecyclerView.findViewHolderForAdapterPosition(position);
                } else if (baseHolder.getViewGroup().equals(stickyHeaderListView.mMainRecyclerView)) {
                    companionHolder = (SpacerViewHolder) stickyHeaderListView.mHeaderRecyclerView.findViewHolderForAdapterPosition(position);
                }

                if (companionHolder != null) {
                    boundSpacers.add(position);
                    companionHolder.bindToView(holder.itemView);
                }
            }
        }
    }
    private Set<Integer> boundSpacers = new HashSet<Integer>();

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        boundSpacers.remove(holder.getLayoutPosition());
    }

    /**
     * Placeholder whose size tracks the real view at the same position in the other list.
     */
    private static class SpacerViewHolder extends RecyclerView.ViewHolder implements BaseStickyHeaderView.StickyBaseHolder {
        private final SpacerType type;
        private ViewGroup viewGroup;
        private View companion;
        private View.OnLayoutChangeListener companionListener;

        public SpacerViewHolder(ViewGroup viewGroup, View itemView, int initialHeight, SpacerType type) {
            super(itemView);
            this.type = type;
            this.viewGroup = viewGroup;
            // identical views so far.
            setHeightFromCompanion(initialHeight);
        }

        public enum SpacerType {
            HEADER, MAIN
        }

        // keeps this spacer's top and height in sync with the companion view's layout
        private void bindToView(View view) {
            // The listener moves from the previous companion, so a spacer follows one view only.
            if (companion != null)
                companion.removeOnLayoutChangeListener(companionListener);
            companion = view;
            view.addOnLayoutChangeListener(companionListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The update is skipped when the size already matches, so the spacer's own
                    // relayout does not keep resizing it. For example, a companion at top 120 and
                    // bottom 200 gives top 120 and height 80.
                    if (bottom != itemView.getBottom() || top != itemView.getTop()) {
                        itemView.setTop(top);
                        setHeightFromCompanion(bottom - top);
                    }
                }
            });
        }

        private void setHeightFromCompanion(int height) {
            // A zero height is ignored and leaves the current size, or no layout params at all.
            if (height == 0) {
                return;
            }

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                // Width is WRAP_CONTENT; only the height is copied from the companion.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            } else {
                lp.height = height;
            }
            itemView.setLayoutParams(lp);
        }

        @Override
        public ViewGroup getViewGroup() {
            return viewGroup;
        }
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
     * Binds the user's own (non-spacer) view holder for the given position.
     */
    public abstract void bindUserViewHolder(RecyclerView.ViewHolder mainViewHolder, int position);

}
