/*
 * A RecyclerView that can scale flings toward later items and can swallow all touches. While
 * scrolling is disabled, each touch event goes to onScrollIgnoredListener, if one is set, and is
 * then consumed.
 */
package com.melrotia.stickyheaderlistview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRecyclerView extends RecyclerView {

    public interface OnScrollIgnored {
        void onScrollIgnored(MotionEvent ev);
    }

    /**
     * At the default of 1.0, flings are unchanged.
     */
    private float flingFactor = 1.0f;
    private boolean scrollEnabled = true;
    public OnScrollIgnored onScrollIgnoredListener;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Only a positive velocityY is scaled, so a velocity of 1000 with a factor of 0.5 becomes
        // 500, while flings in the other direction keep their full speed.
        if(velocityY > 0) {
            velocityY = Math.round(velocityY * flingFactor);
        }
        return super.fling(velocityX, velocityY);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!scrollEnabled) {
            if(onScrollIgnoredListener != null) {
                onScrollIgnoredListener.onScrollIgnored(ev);
            }
            // Returning true without calling super marks the event as consumed, so neither the
            // list nor its children receive it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
