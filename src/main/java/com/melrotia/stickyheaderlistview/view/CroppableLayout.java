package com.melrotia.stickyheaderlistview.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wrapper that takes the place of one list item, for the parallax effect, and crops the item to
 * its own bounds.
 */
public class CroppableLayout extends FrameLayout {

    public CroppableLayout(Context context) {
        super(context);
    }

    /**
     * The wrapper takes the width and height the child asked of the list, so the list lays it out
     * as it would the child. The child then fills the wrapper.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        if (getLayoutParams() == null && params != null) {
            setLayoutParams(new android.view.ViewGroup.LayoutParams(params.width, params.height));
        }
        super.addView(child, index, params);
    }
}
