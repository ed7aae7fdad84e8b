package com.elvilor.effaclar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off. setCurrentItem still changes the page.
 */
public class AdvancedViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public AdvancedViewPager(Context context) {
        super(context);
    }

    public AdvancedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled the pager neither pages nor consumes the touch.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled the touches go to the pages' own views.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
