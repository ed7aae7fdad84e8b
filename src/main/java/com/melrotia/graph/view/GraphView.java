package com.melrotia.graph.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melrotia.graph.R;
import com.melrotia.graph.model.PlotPoint;
import com.melrotia.graph.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Graph view for a 2 dimensional graph of plotpoints with x and y axis
 * 
 * Plot point coordinates are relative to the drawing area after the x and y
 * labels, so 0,0 is the first region after the x labels and after the y
 * labels.
 */
public class GraphView extends View {

	/** list of xlabel names */
	private Object[] xLabels = { "0", "1", "2", "3", "4" };
	/** list of ylabel names */
	private Object[] yLabels = { "0", "", "50", "", "100" };
	/** set of possible points on the graph */
	private PlotPoint[][] plotPoints;

	/** left increment from the left of the screen to the first x label */
	private int xOffset;
	/** horizontal gap between the x labels */
	private int xGap;
	private float xLabelTextSize;
	private Typeface xLabelTypeface;
	private int xLabelColor;

	/** bottom increment from the bottom of the screen (above padding) */
	private int yOffset;
	/** increment of the drawing pointer */
	private int yGap;
	private float yLabelTextSize;
	private Typeface yLabelTypeface;
	private int yLabelColor;
	/** holds the x axis label rects */
	private List<Rect> xLabelRects = new ArrayList<Rect>();
	/** holds the y axis label rects */
	private List<Rect> yLabelRects = new ArrayList<Rect>();

	/** index of the x label rects that has the largest width */
	private int largestXLabelWidthRectInd;
	/** index of the x label rects tha has the largest height */
	private int largestXLabelHeightRectInd;
	/** index of the y label rects that has the largest width */
	private int largestYLabelWidthRectInd;
	/** index of the y label rects tha has the largest height */
	private int largestYLabelHeightRectInd;

	/** true to show the plot point top left grid lines */
	private boolean showPlotPointTopLeftGridlines = false;
	/** true to show the plot point center grid lines */
	private boolean showPlotPointCenterGridlines = false;

	private Paint gridLinePaint;
	private Path path = new Path();
	private Point pointA = new Point();
	private Point pointB = new Point();
	private Point pointC = new Point();
	private Point pointD = new Point();

	private int plotPointDrawableId;
	private int selectedPlotPointDrawableId;

	private Bitmap graphPointBmp;
	private Bitmap selectedPointBmp;
	private boolean fill;
	private boolean stroke;
	private int fillColor;
	private int strokeColor;
	private Paint fillPaint;
	private Paint strokePaint;

	// cached label painters
	private TextPaint xLabelPaint;
	private TextPaint yLabelPaint;

	/** half the plot image width (for positioning and translations) */
	private int halfPlotImgWidth;
	/** half the plot image height (for positioning and translations) */
	private int halfPlotImgHeight;
	/** true to show the y labels */
	private boolean showYLabels;

	private int[] selectedXy = { -1, -1 };
	private PlotPointListener plotPointListener;

	Rect visibleRect = new Rect();
	private ScrollChangeListener leftPlotPointChangesListener;

	private int touchExtra;

	public GraphView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public int getYGap() {
		return yGap;
	}

	public PlotPoint getPlotPoint(int x, int y) {
		return plotPoints[x][y];
	}

	/**
	 * plots a point on the graph
	 * 
	 * @param x
	 * @param y
	 * @param show
	 */
	public void plotPoint(int x, int y, boolean show) {
		PlotPoint pp = getPlotPoint(x, y);
		pp.show = show;
	}

	public void setLabels(Object[] xLabels, Object[] yLabels) {
		this.xLabels = xLabels;
		this.yLabels = yLabels;
		// Rebuilding discards every shown point. The size follows the labels, so a new measure is
		// requested.
		initDimensionsAndPlotPoints();
		requestLayout();
		invalidate();
	}

	public interface PlotPointListener {
		public void onPlotPointPressed(MotionEvent event, int plotX, int plotY,
				boolean show);
	}

	public void setPlotPointListener(PlotPointListener plotPointListener) {
		this.plotPointListener = plotPointListener;
	}

	public void setLeftXChangeListener(ScrollChangeListener scrollListener) {
		this.leftPlotPointChangesListener = scrollListener;
	}

	public interface ScrollChangeListener {
		public void onScrollChanged(int left);
	}

	// **********************************************************************
	// Initialization
	// **********************************************************************

	private void initDefault(Context context) {
		xOffset = Utils.convertDpToPixel(context, 10);
		xGap = Utils.convertDpToPixel(context, 25);
		xLabelTextSize = Utils.sp2px(getResources(), 18);
		xLabelColor = Color.BLACK;
		xLabelTypeface = Typeface.DEFAULT;

		yOffset = Utils.convertDpToPixel(context, 10);
		yGap = Utils.convertDpToPixel(context, 25);
		yLabelTextSize = Utils.sp2px(getResources(), 18);
		yLabelColor = Color.BLACK;
		yLabelTypeface = Typeface.DEFAULT;

		this.plotPointDrawableId = R.drawable.circle;
		this.selectedPlotPointDrawableId = -1;
		fill = false;
		showYLabels = true;
	}

	private void initFromAttributes(Context context, TypedArray attributes) {
		xLabelColor = attributes.getColor(R.styleable.GraphView_x_text_color,
				xLabelColor);
		String typefaceName = attributes
				.getString(R.styleable.GraphView_x_font_typeface);
		// A typeface is loaded from assets only for a non-empty name; otherwise the default stays.
		if (typefaceName != null && !typefaceName.equals(""))
			xLabelTypeface = Typeface
					.createFromAsset(context.getAssets(), typefaceName);
		xLabelTextSize = attributes.getDimension(
				R.styleable.GraphView_x_font_size, xLabelTextSize);

		yLabelColor = attributes.getColor(R.styleable.GraphView_y_text_color,
				yLabelColor);
		typefaceName = attributes
				.getString(R.styleable.GraphView_y_font_typeface);
		if (typefaceName != null && !typefaceName.equals(""))
			yLabelTypeface = Typeface
					.createFromAsset(context.getAssets(), typefaceName);
		yLabelTextSize = attributes.getDimension(
				R.styleable.GraphView_y_font_size, yLabelTextSize);

		fillColor = attributes.getColor(R.styleable.GraphView_fill_color,
				Color.WHITE);
		strokeColor = attributes.getColor(R.styleable.GraphView_stroke_color,
				Color.WHITE);
		// Color.WHITE is -1, so stroke mode is chosen only when the fill colour is white. That
		// includes the default, so a layout without fill_color draws strokes.
		if (fillColor != Color.WHITE) {
			fill = true;
		} else {
			stroke = true;
		}

		plotPointDrawableId = attributes.getResourceId(
				R.styleable.GraphView_graph_drawable, plotPointDrawableId);
		selectedPlotPointDrawableId = attributes.getResourceId(
				R.styleable.GraphView_graph_selected_drawable,
				selectedPlotPointDrawableId);

		yOffset = (int) attributes.getDimension(
				R.styleable.GraphView_y_offset, yOffset);
		xOffset = (int) attributes.getDimension(
				R.styleable.GraphView_x_offset, xOffset);
		yGap = (int) attributes
				.getDimension(R.styleable.GraphView_y_gap, yGap);

		showYLabels = attributes.getBoolean(
				R.styleable.GraphView_show_y_labels, showYLabels);
	}

	/**
	 * initialize the painters
	 */
	private void initPaints() {
		xLabelPaint = new TextPaint();
		xLabelPaint.setColor(xLabelColor);
		xLabelPaint.setTextSize(xLabelTextSize);
		xLabelPaint.setAntiAlias(true);
		xLabelPaint.setTextAlign(Paint.Align.CENTER);
		xLabelPaint.setTypeface(xLabelTypeface);

		yLabelPaint = new TextPaint();
		yLabelPaint.setColor(yLabelColor);
		yLabelPaint.setTextSize(yLabelTextSize);
		yLabelPaint.setAntiAlias(true);
		yLabelPaint.setTypeface(yLabelTypeface);

		fillPaint = new Paint();
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(4f);
		strokePaint.setAntiAlias(true);

		gridLinePaint = new Paint();
		gridLinePaint.setColor(yLabelColor);
		gridLinePaint.setStyle(Style.STROKE);
		gridLinePaint.setAntiAlias(true);
		gridLinePaint.setStrokeWidth(1f);
	}

	private void initDimensionsAndPlotPoints() {
		// Always rectangular: one PlotPoint per x label and y label pair. Previous show flags are
		// lost.
		plotPoints = new PlotPoint[xLabels.length][yLabels.length];
		// drop the rects of previously set labels
		xLabelRects.clear();
		yLabelRects.clear();
		// Reset before measuring because the largest-rect getters compare against the current
		// index. Index 0 is the first rect added, so it exists when compared. Ties keep the
		// earlier label.
		largestXLabelWidthRectInd = 0;
		largestXLabelHeightRectInd = 0;
		largestYLabelWidthRectInd = 0;
		largestYLabelHeightRectInd = 0;
		/** calculate text widths for painted labels **/
		for (int x = 0; x < xLabels.length; x++) {
			xLabelRects.add(new Rect());
			xLabelPaint.getTextBounds(xLabels[x].toString(), 0, xLabels[x]
					.toString().length(), xLabelRects.get(x));
			if (xLabelRects.get(x).width() > getLargestWidthXLabelRect()
					.width()) {
				largestXLabelWidthRectInd = x;
			}
			if (xLabelRects.get(x).height() > getLargestHeightXLabelRect()
					.height()) {
				largestXLabelHeightRectInd = x;
			}
			for (int y = 0; y < yLabels.length; y++) {
				// y label rects are measured only in the first x pass. With no x labels they stay
				// empty and the largest-rect getters throw, so each axis needs at least one label.
				if (x == 0) {
					yLabelRects.add(new Rect());
					yLabelPaint.getTextBounds(yLabels[y].toString(), 0,
							yLabels[y].toString().length(),
							yLabelRects.get(y));
					if (yLabelRects.get(y).width() > getLargestWidthYLabelRect()
							.width()) {
						largestYLabelWidthRectInd = y;
					}
					if (yLabelRects.get(y).height() > getLargestHeightYLabelRect()
							.height()) {
						largestYLabelHeightRectInd = y;
					}
				}

				PlotPoint pp = new PlotPoint();
				plotPoints[x][y] = pp;
			}
		}
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Defaults come first because the attribute lookups fall back to them.
		initDefault(context);
		// Load attributes
		final TypedArray attributes = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.GraphView, defStyle, 0);
		initFromAttributes(context, attributes);
		attributes.recycle();
		// The paints must exist before initDimensionsAndPlotPoints measures label bounds with
		// them.
		initPaints();
		initDimensionsAndPlotPoints();
	}

	protected TextPaint getXLabelPaint() {
		return xLabelPaint;
	}

	public void setSelected(int x, int y) {
		// -1 in either coordinate hides the selection.
		selectedXy[0] = x;
		selectedXy[1] = y;
		invalidate();
	}

	protected TextPaint getYLabelPaint() {
		return yLabelPaint;
	}

	private Rect getLargestWidthXLabelRect() {
		return xLabelRects.get(largestXLabelWidthRectInd);
	}

	protected Rect getLargestWidthYLabelRect() {
		return yLabelRects.get(largestYLabelWidthRectInd);
	}

	public Rect getLargestHeightYLabelRect() {
		return yLabelRects.get(largestYLabelHeightRectInd);
	}

	public Rect getLargestHeightXLabelRect() {
		return xLabelRects.get(largestXLabelHeightRectInd);
	}

	public int getHalfPlotImgHeight() {
		return halfPlotImgHeight;
	}

	public int getHalfPlotImgWidth() {
		return halfPlotImgWidth;
	}

	public Rect getXRectFor(int x) {
		return xLabelRects.get(x);
	}

	public Rect getYRectFor(int y) {
		return yLabelRects.get(y);
	}

	public String getXLabelFor(int x) {
		return xLabels[x].toString();
	}

	public int getXSize() {
		return xLabels.length;
	}

	public int getYSize() {
		return yLabels.length;
	}

	public String getYLabelFor(int y) {
		return yLabels[y].toString();
	}

	// **********************************************************************
	// Sizing and calculating dimensions
	// **********************************************************************

	/**
	 * draws a drawable on a bitmap so that the drawable doesnt need to draw
	 * every time that it is updated
	 * 
	 * @param drawable - the drawable to draw on the bitmap
	 * @return the bitmap for the drawable
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Non-bitmap drawables are rasterised at their intrinsic size. A drawable with no
			// intrinsic size reports -1, which createBitmap rejects.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/** A bitmap drawable is decoded from its resource; any other drawable is rasterised. */
	private Bitmap decodePointImage(int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		if (drawable instanceof BitmapDrawable) {
			return BitmapFactory.decodeResource(getResources(), drawableId);
		}
		return drawableToBitmap(drawable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		/** draw graph point on bitmap **/
		this.graphPointBmp = decodePointImage(plotPointDrawableId);

		// -1 means no selected image; selectedPointBmp then stays null and is never drawn.
		if (selectedPlotPointDrawableId != -1) {
			this.selectedPointBmp = decodePointImage(selectedPlotPointDrawableId);
		}

		// halfPlotImgWidth is set only in onDraw, so before the first draw the width is measured
		// with a half width of 0.
		int width = getLeftXOfPlotPoint(xLabels.length - 1)
				+ getLargestWidthXLabelRect().width()
				+ getPaddingLeft()
				+ getPaddingRight();

		int gapHeight = yGap * (yLabels.length - 1);
		// Measured height is yGap between each pair of rows, plus one row height per y label (the
		// taller of the point image and the y label when labels are shown), plus offsets, padding
		// and the x label row. The measure specs are not used. With 5 labels, yGap 25 and rows of
		// 30 the rows take 100 + 150.
		int height = gapHeight
				+ yOffset
				+ (showYLabels && graphPointBmp.getHeight() < getLargestHeightYLabelRect()
						.height() ? getLargestHeightYLabelRect().height()
						: graphPointBmp.getHeight()) * yLabels.length + getPaddingBottom()
				+ getPaddingTop() + getLargestHeightXLabelRect().height();

		/** add in space for the half point bitmap **/
		if (selectedPlotPointDrawableId != -1) {
			if (selectedPointBmp.getHeight() > graphPointBmp.getHeight()) {
				height += (selectedPointBmp.getHeight() / 2)
						- (graphPointBmp.getHeight() / 2);
			}
		}

		/** add in space for the half point bitmap **/
		if (selectedPlotPointDrawableId != -1) {
			if (selectedPointBmp.getWidth() > graphPointBmp.getWidth()) {
				width += (selectedPointBmp.getWidth() / 2)
						- (graphPointBmp.getWidth() / 2);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// onMeasure decodes a new one, and onDraw does if drawn before that.
		if (graphPointBmp != null)
			graphPointBmp.recycle();
	}

	public Bitmap getSelectedBitmap() {
		return selectedPointBmp;
	}

	public Bitmap getPlotPointBitmap() {
		return graphPointBmp;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * called from a parent scroll view (if attached to a scroll view), allows
	 * an event to occur (like repainting) based on the scroll moving
	 */
	public void scrollChanged() {
		getLocalVisibleRect(visibleRect);
		Log.i(getClass().getName(),
				"Scroll changed, visible rect: " + visibleRect.toShortString());
		int plotPointX = getPlotPointXFromCoord(visibleRect.left);
		// The listener must be set before this is called.
		this.leftPlotPointChangesListener.onScrollChanged(plotPointX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit box grows by 75% of the widest x label on each side, and the column lookup is
		// shifted by the same amount. Only ACTION_DOWN is handled; other actions go to the
		// superclass.
		touchExtra = (int) (getLargestWidthXLabelRect().width() * .75);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int plotPointX = getPlotPointXFromCoord(event.getX() + touchExtra);
			// Shifted up by a full image height to line up with getPlotPointYFromCoord, which
			// works from the image top.
			int plotPointY = getPlotPointYFromCoord(event.getY() - (halfPlotImgHeight * 2));
			Log.i("J", plotPointY + "");
			if (plotPointX < xLabels.length)
				if (plotPointY < yLabels.length) {
					// test if one of the images values was selected
					// presently no calculation other then for the gap and
					// plot img height
					int minXForPlotPoint = getLeftXOfPlotPoint(plotPointX);
					minXForPlotPoint -= touchExtra;
					int maxXForPlotPoint = minXForPlotPoint + halfPlotImgWidth * 2;
					maxXForPlotPoint += touchExtra * 2;
					int minYForPlotPoint = getTopYOfPlotPoint(plotPointY);
					int maxYForPlotPoint = minYForPlotPoint + halfPlotImgHeight * 2;
					if (event.getX() > minXForPlotPoint
							&& event.getX() < maxXForPlotPoint
							&& event.getY() > minYForPlotPoint
							&& event.getY() < maxYForPlotPoint) {
						PlotPoint pp = getPlotPoint(plotPointX, plotPointY);
						firePlotPointEvent(event, plotPointX, plotPointY,
								pp.show);
						return true;
					}
				}
		}
		return super.onTouchEvent(event);
	}

	private void firePlotPointEvent(MotionEvent event, int x, int y,
			boolean show) {
		if (plotPointListener != null)
			plotPointListener.onPlotPointPressed(event, x, y, show);
	}

	/**
	 * Inverse of getLeftXOfPlotPoint. With start 50, half width 10 and increment 40, x=160 gives
	 * (160-50+10)/40 = 3. Truncation toward zero also maps points slightly left of column 0 to 0.
	 */
	private int getPlotPointXFromCoord(float x) {
		float plotPointX = (x - getXStartPoint() + halfPlotImgWidth)
				/ getDrawXIncrement();
		return (int) plotPointX;
	}

	/**
	 * Inverse of getTopYOfPlotPoint, negated because screen y grows downward. With measured height
	 * 400, no bottom padding, start 40, half height 10 and increment 50: y=240 gives
	 * (240-400+40+20)/50 = -2, so row 2. The cast truncates toward zero, so anything between rows
	 * -1 and 1 maps to 0.
	 */
	public int getPlotPointYFromCoord(float y) {
		float plotPointY = (y - getMeasuredHeight() + getPaddingBottom()
				+ getYStartPoint() + halfPlotImgHeight * 2)
				/ getDrawYIncrement();
		return (int) -plotPointY;
	}

	public int getLeftXOfPlotPoint(int plotX) {
		return getDrawXIncrement() * plotX + getXStartPoint() - halfPlotImgWidth;
	}

	/**
	 * Top Y position of the point
	 * 
	 * @param plotY
	 *            value
	 * @return y position
	 */
	public int getTopYOfPlotPoint(int plotY) {
		return getMeasuredHeight() - getPaddingBottom() - getDrawYIncrement()
				* plotY - getYStartPoint() - halfPlotImgHeight * 2;
	}

	private int getXStartPoint() {
		// The start includes half the first x label, so column 0 centres under that label.
		return xOffset
				+ (showYLabels ? getLargestWidthYLabelRect().width() : 0)
				+ xLabelRects.get(0).width() / 2 + getPaddingLeft();
	}

	private int getYStartPoint() {
		/** offset of the plot area from the bottom (above padding) */
		return yOffset + getLargestHeightXLabelRect().height();
	}

	private int getDrawXIncrement() {
		return getLargestWidthXLabelRect().width() + xGap;
	}

	/**
	 * The same row height used in onMeasure, so drawing and measuring agree.
	 */
	private int getDrawYIncrement() {
		return (showYLabels
				&& graphPointBmp.getHeight() < getLargestHeightYLabelRect()
						.height() ? getLargestHeightYLabelRect().height()
				: graphPointBmp.getHeight())
				+ yGap;
	}

	/**
	 * get the x position of the y label for the plot (right aligned)
	 * 
	 * @param plotY
	 * @return x position of the y label
	 */
	protected int getYLabelXFor(int plotY) {
		// Right-aligns each y label against the widest y label.
		return getPaddingLeft()
				+ getLargestWidthYLabelRect().width() - yLabelRects.get(plotY).width();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		/**
		 * Bottom Y position of cartesian coordinate system (ignored bottom
		 * padding)
		 */
		int canvasHeight = getHeight() - getPaddingBottom();
		
		// Recycled at detach: a view drawn again before a new measure (reattached, or still
		// drawn during its removal) decodes its point image again, as onMeasure does.
		if (graphPointBmp.isRecycled()) {
			this.graphPointBmp = decodePointImage(plotPointDrawableId);
		}

		/** half width and height of the plot point bitmap (translations) **/
		halfPlotImgWidth = graphPointBmp.getScaledWidth(canvas) / 2;
		// Scaled to the canvas density. Hit testing and positioning use these values from the
		// latest draw.
		halfPlotImgHeight = graphPointBmp.getScaledHeight(canvas) / 2;

		/** draw the plot points **/
		int prevX = -1;
		int prevY = -1;
		for (int plotX = 0; plotX < xLabels.length; plotX++) {
			for (int plotY = 0; plotY < yLabels.length; plotY++) {
				PlotPoint pp = getPlotPoint(plotX, plotY);
				if (pp.show) {
					int x = getLeftXOfPlotPoint(plotX);
					int y = getTopYOfPlotPoint(plotY);
					if (this.fill || this.stroke) {
						// When fill is set it wins over stroke.
						Paint tmpPaint = stroke ? strokePaint : fillPaint;
						if(this.fill)
							tmpPaint = fillPaint;

						// With the fill style the trapezoid runs from the previous shown point to
						// this one and down to the canvas bottom. prevX/prevY is the last shown
						// point in column-major order, so several shown points in one column chain
						// to each other.
						pointA.set(halfPlotImgWidth + prevX, halfPlotImgHeight + prevY);
						pointB.set(halfPlotImgWidth + x, halfPlotImgHeight + y);
						pointC.set(halfPlotImgWidth + x, getPaddingBottom() + canvasHeight);
						pointD.set(halfPlotImgWidth + prevX, getPaddingBottom() + canvasHeight);

						// The first column, or the first shown point, has no previous point, so the
						// area starts at the left edge at this point's height.
						if (plotX == 0 || prevX == -1) {
							pointA.set(0, halfPlotImgHeight + y);
							pointD.set(0, getPaddingBottom() + canvasHeight);
						}
						
						this.path.reset();
						if(this.fill){
							this.path.setFillType(Path.FillType.EVEN_ODD);
							this.path.moveTo(pointA.x, pointA.y);
							this.path.lineTo(pointB.x, pointB.y);
							this.path.lineTo(pointC.x, pointC.y);
							this.path.lineTo(pointD.x, pointD.y);
							this.path.lineTo(pointA.x, pointA.y);
						}else{
							this.path.moveTo(pointA.x, pointA.y);
							this.path.lineTo(pointB.x, pointB.y);
							this.path.lineTo(pointA.x, pointA.y);
						}
						this.path.close();
						canvas.drawPath(path, tmpPaint);

						// draw right side of graph
						if(plotX == xLabels.length-1){
							this.path.reset();
							this.path.setFillType(Path.FillType.EVEN_ODD);
							if(this.fill){
								this.path.moveTo(pointB.x, pointB.y);
								this.path.lineTo(getWidth(), pointB.y);
								this.path.lineTo(getWidth(), getPaddingBottom() + canvasHeight);
								this.path.lineTo(pointB.x, getPaddingBottom() + canvasHeight);
								this.path.lineTo(pointB.x, pointB.y);
							}else{
								this.path.moveTo(pointB.x, pointB.y);
								this.path.lineTo(getWidth(), pointB.y);
								this.path.lineTo(pointB.x, pointB.y);
							}
							this.path.close();
							canvas.drawPath(path, tmpPaint);
						}

						if (plotX != 0 && prevX != -1) {
							// Redraws the previous point because this segment was painted over it.
							canvas.drawBitmap(graphPointBmp, prevX, prevY, null);
						}
					}

					prevX = x;
					prevY = y;

					canvas.drawBitmap(graphPointBmp, x, y, null);
					// Records where the point was last drawn, in view pixels.
					pp.x = x;
					pp.y = y;
				}
			}
		}

		/** draw the selected image over the characteristic point */
		if (selectedXy[0] != -1 && selectedXy[1] != -1
				&& selectedPlotPointDrawableId != -1) {
			// Centres the selected image on the centre of the normal point image.
			canvas.drawBitmap(
					selectedPointBmp,
					getLeftXOfPlotPoint(selectedXy[0])
							- (selectedPointBmp.getWidth() / 2)
							+ getHalfPlotImgWidth(),
					getTopYOfPlotPoint(selectedXy[1])
							- (selectedPointBmp.getHeight() / 2)
							+ getHalfPlotImgHeight(), null);
		}

		/** draw x labels */
		for (int x = 0; x < xLabels.length; x++)
			canvas.drawText(xLabels[x].toString(), getLeftXOfPlotPoint(x)
					+ halfPlotImgWidth, canvasHeight
					- getLargestHeightXLabelRect().exactCenterY()
					- (getLargestHeightXLabelRect().height() / 2), xLabelPaint);

		/** draw y labels */
		if (showYLabels)
			for (int plotY = 0; plotY < yLabels.length; plotY++) {
				// Baseline at the bottom of the point image. The paint is left aligned, so
				// getYLabelXFor supplies right alignment.
				canvas.drawText(yLabels[plotY].toString(), getYLabelXFor(plotY),
						getTopYOfPlotPoint(plotY) + halfPlotImgHeight * 2, yLabelPaint);
			}

		if (showPlotPointTopLeftGridlines) {
			drawGridLinesTopLeft(canvas);
		}

		if (showPlotPointCenterGridlines) {
			drawGridLinesCenter(canvas);
		}
	}

	private void drawGridLinesTopLeft(Canvas canvas) {
		// draw topleft of x points
		for (int x = 0; x < xLabels.length; x++) {
			canvas.drawLine(getLeftXOfPlotPoint(x), 0, getLeftXOfPlotPoint(x),
					getMeasuredHeight() - getPaddingBottom(), gridLinePaint);
		}
		// draw top left of y points
		for (int y = 0; y < yLabels.length; y++) {
			canvas.drawLine(0, getTopYOfPlotPoint(y), canvas.getWidth(),
					getTopYOfPlotPoint(y), gridLinePaint);
		}
	}

	private void drawGridLinesCenter(Canvas canvas) {
		// draw center of x points
		for (int x = 0; x < xLabels.length; x++) {
			canvas.drawLine(getLeftXOfPlotPoint(x) + halfPlotImgWidth, 0,
					getLeftXOfPlotPoint(x) + halfPlotImgWidth, getMeasuredHeight()
							- getPaddingBottom(), gridLinePaint);
		}
		// draw center of y points
		for (int y = 0; y < yLabels.length; y++) {
			canvas.drawLine(0, getTopYOfPlotPoint(y) + halfPlotImgHeight,
					canvas.getWidth(), getTopYOfPlotPoint(y)
							+ halfPlotImgHeight, gridLinePaint);
		}
	}
}
