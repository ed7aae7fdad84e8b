/*
 * Pins copies of section headers in a stack above one RecyclerView as it scrolls. onScrolled reads
 * the visible range from the LinearLayoutManager. On forward scroll it appends the next headers
 * from the adapter's ordered position/type list and, once the cap is reached, slides the stack up
 * by dy. On backward scroll it slides the stack back down and drops stuck copies once the list's
 * own header row is back below the stack. Stuck child i stands for entry i of
 * getHeaderPositionsAndTypes, and views are added and removed through
 * StickyHeaderRecyclerViewSingle.
 */
package com.melrotia.stickyheaderlistview.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melrotia.stickyheaderlistview.R;

/**
 * Should handle all stuff about listening for scroll changes on recyclerview and dealing with custom scrolling in
 * stuckheader layout
 */
public class StickyHeaderRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private int maxStickyHeaders;
    /**
     * Container of the stuck copies; the whole stack moves by changing its top margin, so its
     * layout params must be RelativeLayout.LayoutParams.
     */
    private final ViewGroup stuckHeaders;
    private StickyHeaderRecyclerAdapterSingle recyclerAdapter;
    private StickyHeaderRecyclerViewSingle stickyRecyclerView;
    private int maxParralax = 40;

    enum Direction {
        UP, DOWN
    }

    public StickyHeaderRecyclerScrollListener(int maxStickyHeaders, final StickyHeaderRecyclerViewSingle stickyRecyclerView, ViewGroup stuckHeaders) {
        this.maxStickyHeaders = maxStickyHeaders;
        this.stuckHeaders = stuckHeaders;
        this.stickyRecyclerView = stickyRecyclerView;

    }

    /**
     * Must run before the list first settles: onScrollStateChanged reads the adapter without the
     * null check that onScrolled has.
     */
    public void setRecyclerAdapter(StickyHeaderRecyclerAdapterSingle recyclerAdapter) {
        this.recyclerAdapter = recyclerAdapter;
    }



    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // With dx and dy of 0 neither the add branch nor the remove branch of onScrolled runs, so
        // these calls, one per header, only refresh the headers_shadow visibility.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // repeat sticky header ambiguity counteraction
            for (int i = 0; i < recyclerAdapter.getHeaderPositionsAndTypes().size(); i++) {
                onScrolled(recyclerView, 0, 0);
            }
        }
    }

    private void parralaxScroll(int dy, LinearLayoutManager layoutManager, int nearestHeader, Direction direction) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();

        if (recyclerAdapter != null) {
            if (dy > 0) {
                // going up the list
                // add sticky header if there are places
                if (stuckHeaders.getChildCount() < recyclerAdapter.getHeaderPositionsAndTypes().size()) {
                    int nextHeaderPos = recyclerAdapter.getHeaderPositionsAndTypes().get(stuckHeaders.getChildCount())[0];
                    parralaxScroll(dy,layoutManager,nextHeaderPos,Direction.UP);
                    if (nextHeaderPos <= lastVisible) {
                        int count = 0;
                        for (int[] posAndType : recyclerAdapter.getHeaderPositionsAndTypes()) {
                            if (count < stuckHeaders.getChildCount()) {
                                count++;
                                continue;
                            }
                            View headerItemView = layoutManager.findViewByPosition(posAndType[0]);
                            // Stops at the first header whose row is laid out with its top below
                            // the stack's bottom, or is not laid out and sits at or after
                            // lastVisible. A header with no view before lastVisible was passed in
                            // one fling and is stuck too. Example: headers at 0, 5 and 12, one
                            // stuck, stack bottom 48: header 5 with top 30 is added, and header 12
                            // with top 200 ends the loop.
                            if ((headerItemView != null || lastVisible <= posAndType[0]) && (headerItemView == null || headerItemView.getTop() > stuckHeaders.getBottom())) {
                                break;
                            }
                            stickyRecyclerView.addToStickyHeader(posAndType[1], posAndType[0]);
                            count++;
                        }
                    }

                }

                // Once the cap is reached and the oldest header that must stay visible (index
                // childCount - max) still has a positive top inside the stack, the stack is slid
                // up by dy.
                if (getVisibleStickyHeaders() >= maxStickyHeaders && stuckHeaders.getChildAt(stuckHeaders.getChildCount() - maxStickyHeaders).getTop() > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stuckHeaders.getLayoutParams();
                    // Child tops are relative to the stack. Adding stuckHeaders.getTop()
                    // converts them to parent coordinates, which assumes topMargin equals
                    // getTop().
                    int newTopOfMaxStuckHeader = stuckHeaders.getChildAt(stuckHeaders.getChildCount() - maxStickyHeaders).getTop() + stuckHeaders.getTop() - dy;
                    int newMargin = stuckHeaders.getTop() - dy;
                    // Clamps so that header lands exactly on the parent's top. Example with max 1,
                    // second child at 40 and stack at 0: dy 15 gives newTop 25 and margin -15; a
                    // later dy 30 gives newTop -5, so margin -45 + 5 = -40.
                    if (newTopOfMaxStuckHeader <= 0) {
                        params.topMargin = newMargin - newTopOfMaxStuckHeader;
                    } else {
                        params.topMargin = newMargin;
                    }
                    stuckHeaders.setLayoutParams(params);
                }
            } else if (dy < 0) {
                // direction DOWN

                while (getVisibleStickyHeaders() > maxStickyHeaders) {
                    // remove sticky from header until visible are lower or equal to max
                    stickyRecyclerView.removeStickyHeaderAt(stuckHeaders.getChildCount() - 1);
                }

                // get first header thats visible
                int nearestHeader = -1;
                // Relies on ascending header positions: the first one past lastVisible ends the
                // search, the first at or after firstVisible is the nearest visible header, and -1
                // means none is on screen.
                for (int i = 0; i < recyclerAdapter.getHeaderPositionsAndTypes().size(); i++) {
                    if (recyclerAdapter.getHeaderPositionsAndTypes().get(i)[0] > lastVisible)
                        break;
                    if (recyclerAdapter.getHeaderPositionsAndTypes().get(i)[0] >= firstVisible) {
                        nearestHeader = recyclerAdapter.getHeaderPositionsAndTypes().get(i)[0];
                        break;
                    }
                }
                if(nearestHeader >= 0) {
                    parralaxScroll(dy, layoutManager, nearestHeader, Direction.DOWN);
                }



                // remove sticky headers (until visible are equal to max)
                if (stuckHeaders.getChildCount() >= maxStickyHeaders) {
                    int[] headerPositionAndType = recyclerAdapter.getHeaderPositionsAndTypes().get(stuckHeaders.getChildCount() - 1);
                    RecyclerView.ViewHolder tmpVH = recyclerView.findViewHolderForAdapterPosition(headerPositionAndType[0]);
                    // Only runs with at least max+1 stuck children, a stack already pushed above
                    // its parent's top and the last header's list holder laid out.
                    if (stuckHeaders.getChildCount() - 1 - maxStickyHeaders >= 0 && stuckHeaders.getTop() < 0) {
                        if (tmpVH != null && (getVisibleStickyHeaders() < maxStickyHeaders || tmpVH.itemView.getBottom() >= stuckHeaders.getBottom())) {

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stuckHeaders.getLayoutParams();

                            // Both values shift the stack so its bottom follows the bottom of the
                            // header's row in the list. Example with max 1, children at 0 and 48,
                            // height 96, stack top -30 (bottom 66) and row bottom 80: shift 14,
                            // newTop -16, margin -16.
                            final int newTopOfMaxStuckHeader = stuckHeaders.getChildAt(stuckHeaders.getChildCount() - 1 - maxStickyHeaders).getTop() +
                                    stuckHeaders.getTop() + tmpVH.itemView.getBottom() - stuckHeaders.getBottom();
                            final int newMargin = stuckHeaders.getTop() +
                                    tmpVH.itemView.getBottom() - stuckHeaders.getBottom();
                            if (newTopOfMaxStuckHeader >= 0) {
                                // When the child at index childCount-1-max would reach the
                                // parent's top, the margin is clamped to put it at 0 and the last
                                // copy goes. Continuing the example, row bottom 110 against stack
                                // bottom 80 gives newTop 14, newMargin 14 and margin 0.
                                params.topMargin = newMargin - newTopOfMaxStuckHeader;
                                recyclerAdapter.bindUserViewHolder(tmpVH, headerPositionAndType[0]);
                                stickyRecyclerView.removeStickyHeaderAt(stuckHeaders.getChildCount() - 1);
                            } else {
                                params.topMargin = newMargin;
                            }

                            stuckHeaders.setLayoutParams(params);

                        }
                    }
                }

                // At or under the cap, the last stuck copy is dropped once its row in the list
                // shows at or below the stack's bottom.
                if (stuckHeaders.getChildCount() <= maxStickyHeaders && stuckHeaders.getChildCount() > 0) {
                    int[] headerPositionAndType = recyclerAdapter.getHeaderPositionsAndTypes().get(stuckHeaders.getChildCount() - 1);
                    RecyclerView.ViewHolder tmpVH = recyclerView.findViewHolderForAdapterPosition(headerPositionAndType[0]);
                    if (tmpVH != null && tmpVH.itemView.getBottom() >= stuckHeaders.getBottom()) {
                        recyclerAdapter.bindUserViewHolder(tmpVH, headerPositionAndType[0]);
                        stickyRecyclerView.removeStickyHeaderAt(stuckHeaders.getChildCount() - 1);
                    }
                }
            }
        }

        if (stuckHeaders.getChildCount() > 0) {
            stickyRecyclerView.findViewById(R.id.headers_shadow).setVisibility(View.VISIBLE);
        } else {
            stickyRecyclerView.findViewById(R.id.headers_shadow).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns the first child whose top, in parent coordinates, is at or below the parent's top,
     * or 0 when none is, an empty stack included. Example: stack top -40 with children at 0 and 48
     * gives index 1, so getVisibleStickyHeaders returns 1.
     */
    public int getFirstVisibleStickyHeaderIndex() {
        for (int i = 0; i < stuckHeaders.getChildCount(); i++) {
            if (stuckHeaders.getChildAt(i).getTop() + stuckHeaders.getTop() >= 0) {
                return i;
            }
        }
        return 0;
    }

    public int getVisibleStickyHeaders() {
        return stuckHeaders.getChildCount() - getFirstVisibleStickyHeaderIndex();
    }
}
