/*
 * Stacks two ListViews that share one adapter. The main list shows the items with spacers where
 * the headers are, and the header list shows the headers with item-sized spacers. Touches on the
 * header list are also sent to the main list. The header list's scroll listener pushes a header
 * view into stuckHeaders once the first visible position reaches that header, and pops it on
 * scrolling back. No rows or stuck headers appear until setStickyHeaderListAdapter is called.
 */
package com.melrotia.stickyheaderlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melrotia.stickyheaderlistview.R;

public class StickyHeaderListView extends BaseStickyHeaderView {


    // this is the normal ListView that receives the touch events forwarded from the headerListView.
    protected ListView mMainListView;
    // this ListView is the one we'll use for the sticky headers
    protected ListView mHeaderListView;

    private StickyHeaderListAdapter listAdapter;

    public StickyHeaderListView(Context context) {
        super(context);
        initListView(context);
    }

    public StickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView(context);
    }

    public StickyHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListView(context);
    }

    private void initListView(Context context) {
        // The layout must be inflated into this view before the findViewById lookups below can
        // find its lists.
        inflate(getContext(), R.layout.layout_sticky_list, this);
        mMainListView = (ListView) findViewById(R.id.main_list_view);
        mHeaderListView = (ListView) findViewById(R.id.header_list_view);
        // The header list, not the main list, drives the sticky state.
        mHeaderListView.setOnScrollListener(mainScrollListener);
        // forwards the header list's touch events to the mainListView as well
        mHeaderListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is passed on and then false is returned, so the header list handles it
                // too and both lists move together.
                mMainListView.dispatchTouchEvent(event);

                return false;
            }
        });
        stuckHeaders = (LinearLayout) findViewById(R.id.sticky_headers);
    }

    public void setStickyHeaderListAdapter(StickyHeaderListAdapter stickyHeaderListAdapter) {
        listAdapter = stickyHeaderListAdapter;
        // The same adapter serves both lists. Its getView checks the parent to decide between a
        // real view and a spacer.
        mMainListView.setAdapter(listAdapter);
        mHeaderListView.setAdapter(listAdapter);
    }


    private AbsListView.OnScrollListener mainScrollListener = new AbsListView.OnScrollListener() {
        // isScrollingDown is true when firstVisibleItem dropped since the last call.
        // lastFirstVisibleItem holds the previous call's value.
        public boolean isScrollingDown;
        public int lastFirstVisibleItem;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public synchronized void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            setupStickyHeaders(view, firstVisibleItem);
        }

        // This method will keep adding and removing headers to the stickyHeaders LinearLayout as the user scrolls up and down, top to bottom.
        synchronized void setupStickyHeaders(AbsListView view, int firstVisibleItem) {
            // An unchanged first visible item keeps the previous direction. Otherwise 5 after 7
            // sets it to true, and 7 after 5 sets it to false.
            isScrollingDown = firstVisibleItem == lastFirstVisibleItem ? isScrollingDown : firstVisibleItem <= lastFirstVisibleItem;
            if (listAdapter != null) {
                // This branch runs while the index rises and not every header is stuck yet.
                if (!isScrollingDown && currentStuckHeaders.size() != listAdapter.getHeaderPositions().size()) { // scrolling up!
                    Log.i("DEVELOPER", "SIZE1=" + currentStuckHeaders.size() + " : SIZE2=" + listAdapter.getHeaderPositions().size());
                    // are we there yet? scroll UP!
                    if(firstVisibleItem >= listAdapter.getHeaderPositions().get(currentStuckHeaders.size())) {
                        // The next unstuck header is getHeaderPositions().get(size). With
                        // positions [0,10,20], two stuck and firstVisibleItem 20, 20 is added. At
                        // most one header is added per call.
                        currentStuckHeaders.add(listAdapter.getHeaderPositions().get(currentStuckHeaders.size()));
                        // A new header view is requested with the scrolled list as its parent.
                        stuckHeaders.addView(listAdapter.getHeaderView(view, currentStuckHeaders.get(currentStuckHeaders.size() - 1)));
                    }

                }
                else if(isScrollingDown && currentStuckHeaders.size() != 0) { // scrolling down!

                    Log.i("DEVELOPER", "SIZE1=" + currentStuckHeaders.size() + " : SIZE2=" + listAdapter.getHeaderPositions().size());
                    // are we there yet? scroll DOWN!
                    if (lastFirstVisibleItem <= listAdapter.getHeaderPositions().get(currentStuckHeaders.size() - 1)) {
                        // The last stuck header is dropped once the previous first visible item
                        // was at or above it. For example, with [0,10] stuck and a previous value
                        // of 10, position 10 is removed.
                        currentStuckHeaders.remove(currentStuckHeaders.size() - 1);
                        // The last child is removed so the views stay parallel with
                        // currentStuckHeaders.
                        stuckHeaders.removeViewAt(stuckHeaders.getChildCount() - 1);
                    }
                }

            }
            // Both branches compare against the previous value, so it is saved only at the end.
            lastFirstVisibleItem = firstVisibleItem;
        }
    };

}
