package com.melrotia.graph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroll view a GraphView sits in: each scroll tells the graph (its only child),
 * through {@link GraphView#scrollChanged()}, so the graph's listener hears the first visible column.
 */
public class GraphScrollView extends HorizontalScrollView {

	public GraphScrollView(Context context) {
		super(context);
	}

	public GraphScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (getChildAt(0) instanceof GraphView) {
			((GraphView) getChildAt(0)).scrollChanged();
		}
	}
}
