/*
 * Hosts one RecyclerView with a stack of stuck header views. StickyHeaderRecyclerScrollListener
 * decides when headers stick and calls back addToStickyHeader and removeStickyHeaderAt, while
 * touches on the stack are passed to the list so it scrolls under them.
 * setStickyHeaderRecyclerAdapter must be called before the list scrolls, since it hands the
 * adapter to the listener.
 */
package com.melrotia.stickyheaderlistview.view;

import android.content.Context;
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
public class StickyHeaderRecyclerViewSingle extends RelativeLayout {
    private CustomRecyclerView mMainRecyclerView;
    private StickyHeaderRecyclerAdapterSingle recyclerAdapter;
    private StickyHeaderRecyclerScrollListener scrollListener;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Field initializers run before init() in each constructor, so the listener is built with a
     * cap of 1.
     */
    private int maxStickyHeaders = 1;

    private LinearLayout stuckHeaders;

    public StickyHeaderRecyclerViewSingle(Context context) {
        super(context);
        init();
    }

    public StickyHeaderRecyclerViewSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyHeaderRecyclerViewSingle(Context context,
                                    AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }



    private void init() {
        inflate(getContext(), R.layout.layout_sticky_recycler_single, this);
        stuckHeaders = (LinearLayout) findViewById(R.id.sticky_headers);
        mMainRecyclerView = (CustomRecyclerView) findViewById(R.id.main_list_view);

        mMainRecyclerView.addOnScrollListener(scrollListener = new StickyHeaderRecyclerScrollListener(maxStickyHeaders,this,stuckHeaders));

        stuckHeaders.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // catch main list touch events
                mMainRecyclerView.dispatchTouchEvent(event);
                // Returning true consumes the event on the stack after the list has received it.
                return true;
            }
        });
    }

    /**
     * headerLayoutManager is not used here; the listener gets the adapter before the list does.
     */
    public void setStickyHeaderRecyclerAdapter(LinearLayoutManager mainLayoutManager, LinearLayoutManager headerLayoutManager, StickyHeaderRecyclerAdapterSingle adapter) {
        this.recyclerAdapter = adapter;
        mMainRecyclerView.setLayoutManager(this.linearLayoutManager = mainLayoutManager);
        scrollListener.setRecyclerAdapter(this.recyclerAdapter);
        mMainRecyclerView.setAdapter(recyclerAdapter);
    }

    public void smoothScrollToPosition(int i) {

    }

    public StickyHeaderRecyclerAdapterSingle getRecyclerAdapter() {
        return recyclerAdapter;
    }

    public void addToStickyHeader(int adapterType, int adapterPosition) {
        // Builds a new holder with the list as parent, binds it to the header's position, tags it
        // with that position as text and appends it, so stack order follows the order of calls.
        RecyclerView.ViewHolder vh = recyclerAdapter.getHeaderViewHolder(mMainRecyclerView, adapterType);
        recyclerAdapter.bindUserViewHolder(vh, adapterPosition);
        vh.itemView.setTag(String.valueOf(adapterPosition));
        stuckHeaders.addView(vh.itemView);
    }

    /**
     * i is a child index in the stack, not an adapter position.
     */
    public void removeStickyHeaderAt(int i) {
        stuckHeaders.removeViewAt(i);
    }

    public LinearLayout getStuckHeaders() {
        return stuckHeaders;
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {

    }

    public void addScrollListener(RecyclerView.OnScrollListener scrollListener) {
        mMainRecyclerView.addOnScrollListener(scrollListener);
    }

    public RecyclerView getRecyclerView() {
        return mMainRecyclerView;
    }
}
