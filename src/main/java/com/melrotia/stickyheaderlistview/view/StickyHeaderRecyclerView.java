/*
 * Drives sticky section headers with two RecyclerViews that share one adapter. The header list
 * receives touches and forwards each one to the main list, so both scroll in step. The header
 * list's scroll listener passes its first visible position to setupStickyHeaders. That method
 * appends a freshly bound header view to the stuckHeaders stack when the next header's row reaches
 * the stack, and removes the last view when that row is back below it. While scrollStickyHeaders
 * is set, vertical drags on the header list also move the stack through its top margin until it is
 * back at 0.
 */
package com.melrotia.stickyheaderlistview.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrotia.stickyheaderlistview.R;

/**
 * Should handle all stuff about listening for scroll changes on recyclerview and dealing with custom scrolling in
 * stuckheader layout
 */
public class StickyHeaderRecyclerView extends BaseStickyHeaderView {
    protected CustomRecyclerView mMainRecyclerView;
    protected CustomRecyclerView mHeaderRecyclerView;
    private StickyHeaderRecyclerAdapter recyclerAdapter;
    /**
     * While true, the header list's touch listener slides the stuck stack with the finger; it is
     * cleared once the stack is dragged back to a top margin of 0.
     */
    private boolean scrollStickyHeaders;
    private int maxStickyHeaders = 2;
    /**
     * First visible position from the previous setupStickyHeaders call, compared against the new
     * one to pick a direction.
     */
    public int lastFirstVisibleItem;
    public boolean isScrollingDown;
    /**
     * Cached holder for the next header to stick, keyed by the stuck count it was looked up for,
     * so the header list is not searched again while that count and row hold.
     */
    private Pair<Integer,RecyclerView.ViewHolder> nextViewHolder;

    public StickyHeaderRecyclerView(Context context) {
        super(context);
        initRecyclerView(context);
    }

    public StickyHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRecyclerView(context);
    }

    public StickyHeaderRecyclerView(Context context,
                                    AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecyclerView(context);
    }


    /**
     * At most one header view is added or removed per call.
     */
    synchronized void setupStickyHeaders(RecyclerView recyclerView, int firstVisibleItem) {
        // an unchanged first visible item flips the direction, so repeated calls alternate adding and removing
        this.isScrollingDown = firstVisibleItem == this.lastFirstVisibleItem ? !this.isScrollingDown : firstVisibleItem < this.lastFirstVisibleItem;

        if (recyclerAdapter != null) {
            if (!isScrollingDown) {
                // add sticky view if it should be added
                if (stuckHeaders.getChildCount() < recyclerAdapter.getHeaderPositionsAndTypes().size()) {
                    // The stuck count indexes the next header to stick, since views are appended
                    // in header order.
                    int[] headerPositionAndType = recyclerAdapter.getHeaderPositionsAndTypes().get(stuckHeaders.getChildCount());

                    // Pair.first unboxes in this comparison, so it is a value check. The holder is
                    // looked up again when the stuck count changes, or when none was laid out or
                    // it now shows another row.
                    if(nextViewHolder == null || nextViewHolder.first != stuckHeaders.getChildCount()
                            || nextViewHolder.second == null || nextViewHolder.second.getAdapterPosition() != headerPositionAndType[0])
                        nextViewHolder = new Pair<Integer,RecyclerView.ViewHolder>(stuckHeaders.getChildCount(),mHeaderRecyclerView.findViewHolderForAdapterPosition(headerPositionAndType[0]));

                    RecyclerView.ViewHolder tmpVH = nextViewHolder.second;
                    // A header sticks when its row in the header list has reached the stack's
                    // bottom, or when the first visible position is already at or past it.
                    // Example: header at 5, stack bottom 48: a row top of 40 or a first visible
                    // item of 6 adds it.
                    if (((tmpVH != null && tmpVH.itemView.getTop() <= stuckHeaders.getBottom()) ||
                            firstVisibleItem >= headerPositionAndType[0])) {
                        // The stuck copy is a new holder bound to the header's position, not the
                        // row taken from the list.
                        RecyclerView.ViewHolder vh = recyclerAdapter.getHeaderViewHolder(this, headerPositionAndType[1]);
                        recyclerAdapter.bindUserViewHolder(vh, headerPositionAndType[0]);
                        stuckHeaders.addView(vh.itemView);
                    }

                    if (stuckHeaders.getChildCount() == maxStickyHeaders) {
                    }
                }
            } else if (stuckHeaders.getChildCount() > 0 && stuckHeaders.getTop() >= 0) {
                // remove sticky view if it should be remove
                int[] headerPositionAndType = recyclerAdapter.getHeaderPositionsAndTypes().get(stuckHeaders.getChildCount() - 1);
                // Removal is tried only while the stack is not slid up (top at or above 0); the
                // last stuck header is dropped when its row in the header list shows at or below
                // the stack's bottom.
                RecyclerView.ViewHolder tmpVH = mHeaderRecyclerView.findViewHolderForAdapterPosition(headerPositionAndType[0]);

                if (tmpVH != null) {
                    if (tmpVH.itemView.getBottom() >= stuckHeaders.getBottom()) {
                        stuckHeaders.removeViewAt(stuckHeaders.getChildCount() - 1);
                    }
                }

            }
        }

        this.lastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * Only recyclerView and firstVisibleItem are passed on; the counts and deltas don't affect the
     * result.
     */
    private void onRecyclerViewScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount,
                                      int totalItemCount, int dx, int dy) {
        setupStickyHeaders(recyclerView, firstVisibleItem);
    }


    private void initRecyclerView(final Context context) {
        // The ids sticky_headers, main_list_view and header_list_view must exist in
        // layout_sticky_recycler, or later calls on the looked-up views throw.
        inflate(getContext(), R.layout.layout_sticky_recycler, this);
        stuckHeaders = (LinearLayout) findViewById(R.id.sticky_headers);

        mMainRecyclerView = (CustomRecyclerView) findViewById(R.id.main_list_view);
        mHeaderRecyclerView = (CustomRecyclerView) findViewById(R.id.header_list_view);

        mHeaderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastFirstVisible = -1;
            private int lastVisibleCount = -1;
            private int lastItemCount = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // scroll within stickyhead list ambiguity sticky header counteraction
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // repeat so that ambiguity can get reduced
                    for (int i = 0; i < recyclerAdapter.getHeaderPositionsAndTypes().size(); i++) {
                        // When the first visible item is unchanged, setupStickyHeaders flips
                        // direction on each call, so these zero-delta repeats, one per header,
                        // alternate add passes and remove passes. recyclerAdapter must already be
                        // set here.
                        onScrolled(recyclerView,0,0);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // This is the difference of the last and first visible positions, so rows 3 to 7
                // give 4, not 5.
                int visibleItemCount = Math.abs(firstVisibleItem - layoutManager.findLastVisibleItemPosition());
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                onRecyclerViewScroll(recyclerView, firstVisibleItem,
                        visibleItemCount, totalItemCount, dx, dy);
                if (firstVisibleItem != lastFirstVisible || visibleItemCount != lastVisibleCount || totalItemCount != lastItemCount) {
                    lastFirstVisible = firstVisibleItem;
                    lastVisibleCount = visibleItemCount;
                    lastItemCount = totalItemCount;
                }
            }
        });

        final Rect stuckHeadersRect = new Rect();
        final Rect thisRect = new Rect();
        mHeaderRecyclerView.setOnTouchListener(new OnTouchListener() {

            int prevY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // catch main list touch events
                mMainRecyclerView.dispatchTouchEvent(event);
                // Every event has already gone to the main list; the stack is dragged only while
                // scrollStickyHeaders is set, and otherwise prevY just follows the finger.
                if (scrollStickyHeaders) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            break;
                        // UP and MOVE fall through to CANCEL's code, so all three move the stack;
                        // DOWN does not refresh prevY.
                        case MotionEvent.ACTION_UP:

                        case MotionEvent.ACTION_MOVE:

                        case MotionEvent.ACTION_CANCEL:
                            // Positive when the finger moves up: prevY 300 and a y of 280 give 20,
                            // and a stack top of -10 becomes a margin of -30.
                            int distance = (int) (prevY - event.getY());
                            int visibleHeight = stuckHeaders.getHeight();
                            if (stuckHeaders.getChildCount() > 0) {
                                if (event.getY() <= prevY) {
                                    // are trying to scroll up


                                    // allow scrolling only if scroll distance is not pushing the view out of window
                                    StickyHeaderRecyclerView.this.getGlobalVisibleRect(thisRect);
                                    stuckHeaders.getChildAt(0).getGlobalVisibleRect(stuckHeadersRect);
                                    // Stops once the first stuck child's visible bottom is at or
                                    // above this view's top, leaving prevY unchanged.
                                    if (stuckHeadersRect.bottom - thisRect.top <= 0) {
                                        break;
                                    }

                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stuckHeaders.getLayoutParams();
                                    params.topMargin = stuckHeaders.getTop() - distance;
                                    stuckHeaders.setLayoutParams(params);
                                } else if (event.getY() > prevY) {
                                    // are trying to scroll down

                                    // allow scrolling only if scroll distance is not pushing the view out of window
                                    StickyHeaderRecyclerView.this.getGlobalVisibleRect(thisRect);
                                    stuckHeaders.getGlobalVisibleRect(stuckHeadersRect);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stuckHeaders.getLayoutParams();


                                    params.topMargin = stuckHeaders.getTop() - distance;

                                    // Dragging down is clamped at a margin of 0, which also ends
                                    // stack dragging.
                                    if (params.topMargin >= 0) {
                                        params.topMargin = 0;
                                        stuckHeaders.setLayoutParams(params);
                                        scrollStickyHeaders = false;
                                        break;
                                    } else {
                                        stuckHeaders.setLayoutParams(params);
                                    }


                                }

                            }
                            prevY = (int) event.getY();
                            break;

                        default:
                            break;
                    }
                } else {
                    prevY = (int) event.getY();
                }

                // Returning false lets the header list handle the event as well.
                return false;
            }
        });


        mHeaderRecyclerView.onScrollIgnoredListener = new CustomRecyclerView.OnScrollIgnored() {
            @Override
            public void onScrollIgnored(MotionEvent ev) {

                mMainRecyclerView.dispatchTouchEvent(ev);
            }
        };
        mMainRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                // When a child of the main list asks not to be intercepted, scrolling of the
                // header list is switched off, and it is switched back on once the request is
                // lifted.
                mHeaderRecyclerView.setScrollEnabled(!disallowIntercept);
            }
        });

    }

    /**
     * One adapter backs both lists, so adapter positions looked up in the header list match rows
     * in the main list. The two layout managers must be separate instances, since RecyclerView
     * rejects one that is already attached to another list.
     */
    public void setStickyHeaderRecyclerAdapter(LinearLayoutManager mainLayoutManager, LinearLayoutManager headerLayoutManager, StickyHeaderRecyclerAdapter adapter) {
        this.recyclerAdapter = adapter;
        mMainRecyclerView.setLayoutManager(mainLayoutManager);
        mHeaderRecyclerView.setLayoutManager(headerLayoutManager);
        mMainRecyclerView.setAdapter(recyclerAdapter);
        mHeaderRecyclerView.setAdapter(recyclerAdapter);
    }

    public void smoothScrollToPosition(int i) {
        mMainRecyclerView.smoothScrollToPosition(i);
        mHeaderRecyclerView.smoothScrollToPosition(i);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            // #HACK for OnInterceptTouch in mHeaderRecyclerView
            mHeaderRecyclerView.requestDisallowInterceptTouchEvent(true);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

}
