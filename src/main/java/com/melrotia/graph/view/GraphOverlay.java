/*
 * Overlays y-axis labels on a graph that scrolls sideways, sizing itself to its single child, a
 * HorizontalScrollView whose first child must be a GraphView. Measuring caches that GraphView,
 * which drawing then queries for the labels and their positions. Labels are drawn before the
 * children.
 */
package com.melrotia.graph.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class GraphOverlay extends ViewGroup {

	private Paint testPaint;
	private Paint dashedLine;

	private GraphView mGraphView;

	private Rect visibleRect = new Rect();

	public GraphOverlay(Context context) {
		super(context);
		init();
	}

	public GraphOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GraphOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		testPaint = new Paint();
		testPaint.setColor(Color.RED);
		testPaint.setStyle(Paint.Style.FILL);
		testPaint.setAntiAlias(true);
		testPaint.setStrokeWidth(10);
		testPaint.setAlpha(10);
		dashedLine = new Paint();
		dashedLine.setARGB(255, 0, 0, 0);
		dashedLine.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// layout scrollview child here
		View v = getChildAt(0);
		// The child is placed at the overlay's origin at its measured size, ignoring the l, t, r
		// and b bounds.
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measure the scrollView child
		HorizontalScrollView child = (HorizontalScrollView) getChildAt(0);

		// Found once through the scroll view's first child and then reused; the casts throw
		// ClassCastException if the nesting differs.
		if (mGraphView == null) {
			mGraphView = (GraphView) child.getChildAt(0);
		}
		measureChild(child, widthMeasureSpec, heightMeasureSpec);

		// Replaces the size set by super.onMeasure with the scroll view's measured size.
		setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
		getDrawingRect(visibleRect);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// draw the y-axis labels over the scrolling graph
		if (mGraphView != null) {
			for (int y = 0; y < mGraphView.getYSize(); y++) {
				// The baseline sits at the bottom of that row's image: a top of 40 and a half
				// height of 15 give 70.
				canvas.drawText(mGraphView.getYLabelFor(y),
						mGraphView.getYLabelXFor(y),
						mGraphView.getTopYOfPlotPoint(y)
								+ mGraphView.getHalfPlotImgHeight() * 2,
						mGraphView.getYLabelPaint());

				canvas.drawText(mGraphView.getYLabelFor(y),
						mGraphView.getYLabelXFor(y),
						mGraphView.getTopYOfPlotPoint(y)
								+ mGraphView.getHalfPlotImgHeight() * 2,
						mGraphView.getYLabelPaint());
			}
		}

		// Children are drawn after, and so over, the labels.
		super.dispatchDraw(canvas);
	}

}
