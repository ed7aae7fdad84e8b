/*
 * Base layout for sticky-header views. It holds the state that subclasses fill in: the positions
 * of the headers now stuck at the top, and the layout that shows their views, with one child per
 * stuck position.
 */
package com.melrotia.stickyheaderlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class BaseStickyHeaderView extends RelativeLayout {
    /**
     * Stuck header positions, in the order they were added. Only the last one is ever removed.
     */
    protected List<Integer> currentStuckHeaders = new ArrayList<>();
    protected LinearLayout stuckHeaders;

    public BaseStickyHeaderView(Context context) {
        super(context);
    }

    public BaseStickyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStickyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lets a holder report which list it was created for.
     */
    public interface StickyBaseHolder {
        ViewGroup getViewGroup();
    }
}
