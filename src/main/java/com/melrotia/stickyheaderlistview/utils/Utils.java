package com.melrotia.stickyheaderlistview.utils;

import android.view.View;

/**
 * View helpers for the sticky header lists.
 */
public class Utils {

    /**
     * Height the view wants. The views passed here are freshly built and not laid out yet, so the
     * view is measured first with no limit on either side.
     */
    public static int getViewHeight(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }
}
