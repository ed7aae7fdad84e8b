package com.melrotia.carousel.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvilor.effaclar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A ring of items seen from the front and slightly from above. The items come from
 * {@link #getImageAdapter()}; the selected item sits at the front, the others go round behind it,
 * smaller and fainter the further back they are. Horizontal drags (received directly or forwarded
 * with {@link #dispatchTouchEvent}) turn the ring; on release it settles on the nearest item.
 * <p>
 * Angles: each item has an angle on the ring in 0..360, growing anticlockwise seen from above, with
 * the front of the ring at {@link #FRONT_ANGLE}; {@link #calculateAngleMinusOffset(float)} turns it
 * into an angle relative to the front. The item after the selected one (index + 1) stands to the
 * left of it, the one before it to the right.
 */
public class Carousel extends ViewGroup {

	/** Angle of the front of the ring (nearest the viewer). */
	public static final float FRONT_ANGLE = 90f;

	private static final float MIN_SCALE = 0.55f;
	private static final float MIN_ALPHA = 0.6f;
	/** How far the back of the ring rises, as a fraction of the carousel's height. */
	private static final float TILT = 0.08f;
	private static final long TURN_DURATION = 400;
	/** Seconds of fling velocity turned into extra travel before settling. */
	private static final float FLING_TIME = 0.15f;

	/** Public so that owners can call it directly, e.g. to report the current item. */
	public CarouselChangedPositionListener mChangeListener;

	private final ImageAdapter mAdapter;
	private final List<CarouselItem> mItems = new ArrayList<>();
	private final CarouselItem[] mNoItems = new CarouselItem[0];
	private CarouselItem[] mDrawOrder = mNoItems;

	/** Rotation of the ring, in degrees; item i is at the front when this is i * step. */
	private float mRotation;
	private int mSelectedPosition;
	private ValueAnimator mTurnAnimator;

	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mLastTouchX;
	private float mDownX;
	private boolean mDragging;

	public Carousel(Context context) {
		this(context, null);
	}

	public Carousel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Carousel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
		setClipChildren(false);
		mAdapter = new ImageAdapter(context);
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuildItems();
			}

			@Override
			public void onInvalidated() {
				rebuildItems();
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Public API

	public ImageAdapter getImageAdapter() {
		return mAdapter;
	}

	/** Empties the adapter (keeping its item factory) and brings the ring back to item 0. */
	public void reInitialiseAdapter() {
		stopTurning();
		mSelectedPosition = 0;
		mRotation = 0;
		mAdapter.clear();
	}

	public void setCarouselChangedPositionListener(CarouselChangedPositionListener listener) {
		mChangeListener = listener;
	}

	/**
	 * The item at the front; while the ring turns towards an item, that item. -1 when there are no
	 * items.
	 */
	public int getSelectedPosition() {
		return mItems.isEmpty() ? -1 : mSelectedPosition;
	}

	/**
	 * Turns the ring so that item {@code position} comes to the front, the short way round. Without
	 * animation this happens at once and the listener hears onNewPosition before the call returns.
	 */
	public void setSelection(int position, boolean animate) {
		int count = mItems.size();
		stopTurning();
		if (count == 0) {
			mSelectedPosition = Math.max(position, 0);
			return;
		}
		position = ((position % count) + count) % count;
		mSelectedPosition = position;
		float target = mRotation + normalize180(position * step() - mRotation);
		if (!animate || target == mRotation) {
			setRotationInternal(position * step());
			notifyNewPosition();
		} else {
			turnTo(target, TURN_DURATION);
		}
	}

	/** An angle on the ring made relative to the front: 0 at the front, in 0..360. */
	public float calculateAngleMinusOffset(float angle) {
		return normalize360(angle - FRONT_ANGLE);
	}

	// ---------------------------------------------------------------------------------------------
	// Ring geometry

	private float step() {
		return mItems.isEmpty() ? 360f : 360f / mItems.size();
	}

	private static float normalize360(float angle) {
		angle %= 360f;
		return angle < 0 ? angle + 360f : angle;
	}

	private static float normalize180(float angle) {
		angle = normalize360(angle);
		return angle > 180f ? angle - 360f : angle;
	}

	private void setRotationInternal(float rotation) {
		mRotation = rotation;
		updateItems();
		if (mChangeListener != null) {
			for (CarouselItem item : mItems) {
				mChangeListener.onChangedPosition(item);
			}
		}
	}

	/** Places every item from the current rotation and sorts the drawing order by depth. */
	private void updateItems() {
		int count = mItems.size();
		if (count == 0) {
			mDrawOrder = mNoItems;
			invalidate();
			return;
		}
		float step = step();
		float width = getWidth();
		float height = getHeight();
		float size = itemSize(getWidth(), getHeight());
		float radius = Math.max(0f, width / 2f - size * (1f + MIN_SCALE) / 4f);
		for (int i = 0; i < count; i++) {
			CarouselItem item = mItems.get(i);
			float angle = normalize360(FRONT_ANGLE + i * step - mRotation);
			double rad = Math.toRadians(angle);
			float depth = (float) (1 + Math.sin(rad)) / 2f;
			item.setCurrentAngle(angle);
			item.setDepth(depth);
			float scale = MIN_SCALE + (1f - MIN_SCALE) * depth;
			item.setTranslationX((float) (radius * Math.cos(rad)));
			item.setTranslationY(-(1f - depth) * height * TILT);
			item.setScaleX(scale);
			item.setScaleY(scale);
			item.setAlpha(MIN_ALPHA + (1f - MIN_ALPHA) * depth);
		}
		CarouselItem[] order = mItems.toArray(new CarouselItem[count]);
		Arrays.sort(order, new Comparator<CarouselItem>() {
			@Override
			public int compare(CarouselItem a, CarouselItem b) {
				return Float.compare(a.getDepth(), b.getDepth());
			}
		});
		mDrawOrder = order;
		invalidate();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int drawingPosition) {
		if (mDrawOrder.length != childCount) {
			return drawingPosition;
		}
		int index = indexOfChild(mDrawOrder[drawingPosition]);
		return index < 0 ? drawingPosition : index;
	}

	private static int itemSize(int width, int height) {
		return Math.max(0, Math.min(height, Math.round(width * 0.45f)));
	}

	private void rebuildItems() {
		stopTurning();
		removeAllViewsInLayout();
		mItems.clear();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			CarouselItem item = (CarouselItem) mAdapter.getView(i, null, this);
			addViewInLayout(item, -1, generateDefaultLayoutParams(), true);
			mItems.add(item);
		}
		if (!mItems.isEmpty()) {
			mSelectedPosition = Math.min(mSelectedPosition, mItems.size() - 1);
			setRotationInternal(mSelectedPosition * step());
		} else {
			mDrawOrder = mNoItems;
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize(Math.round(300 * density), widthMeasureSpec);
		int height = resolveSize(Math.round(150 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int size = itemSize(width, height);
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cx = (r - l) / 2;
		int cy = (b - t) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
		}
		// Translations depend on the size.
		updateItems();
	}

	// ---------------------------------------------------------------------------------------------
	// Turning

	private void turnTo(final float target, long duration) {
		stopTurning();
		ValueAnimator animator = ValueAnimator.ofFloat(mRotation, target);
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setRotationInternal((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mTurnAnimator == animation) {
					mTurnAnimator = null;
				}
				if (!mCancelled) {
					setRotationInternal(normalize360(target));
					notifyNewPosition();
				}
			}
		});
		mTurnAnimator = animator;
		animator.start();
	}

	private void stopTurning() {
		ValueAnimator animator = mTurnAnimator;
		mTurnAnimator = null;
		if (animator != null) {
			animator.cancel();
		}
	}

	private void notifyNewPosition() {
		if (mChangeListener != null && !mItems.isEmpty()) {
			mChangeListener.onNewPosition(mItems.get(mSelectedPosition));
		}
	}

	/** The item nearest the front for a rotation. */
	private int nearestPosition(float rotation) {
		int count = mItems.size();
		int position = Math.round(rotation / step());
		return ((position % count) + count) % count;
	}

	/** Degrees turned per pixel dragged: one item per ~45% of the width. */
	private float degreesPerPixel() {
		float span = Math.max(1f, getWidth() * 0.45f);
		return step() / span;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The items are not interactive: every gesture turns the ring.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mItems.isEmpty() || !isEnabled()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				stopTurning();
				mDownX = x;
				mLastTouchX = x;
				mDragging = false;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
					mDragging = true;
					mLastTouchX = x;
				}
				if (mDragging) {
					float rotation = mRotation + (x - mLastTouchX) * degreesPerPixel();
					mLastTouchX = x;
					mSelectedPosition = nearestPosition(rotation);
					setRotationInternal(rotation);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float velocity = 0f;
				if (mDragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
					mVelocityTracker.computeCurrentVelocity(1000);
					velocity = mVelocityTracker.getXVelocity();
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				// Also after a plain tap, which may have stopped a turn half way.
				settle(mRotation + velocity * FLING_TIME * degreesPerPixel());
				mDragging = false;
				return true;
			default:
				return true;
		}
	}

	/** Turns to the item nearest the given rotation, then reports it. */
	private void settle(float projectedRotation) {
		int position = nearestPosition(projectedRotation);
		mSelectedPosition = position;
		float target = mRotation + normalize180(position * step() - mRotation);
		if (target == mRotation) {
			setRotationInternal(normalize360(target));
			notifyNewPosition();
		} else {
			float distance = Math.abs(target - mRotation) / step();
			turnTo(target, (long) (TURN_DURATION * Math.min(2f, Math.max(0.5f, distance))));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTurning();
		super.onDetachedFromWindow();
	}

	// ---------------------------------------------------------------------------------------------
	// Nested types

	/** Builds the view of one item. */
	public interface CarouselItemFactory {
		CarouselItem createCarouselItem(Context context, int index, Bitmap bitmap, String text, Drawable drawable,
				int layoutId, int imageId, int textId);
	}

	/**
	 * Inflates {@code layoutId} into a new item and shows the drawable in its view {@code imageId}.
	 * The item is named after the text; the carousel's layout has no text view.
	 */
	public static class DefaultCarouselItemFactory implements CarouselItemFactory {

		@Override
		public CarouselItem createCarouselItem(Context context, int index, Bitmap bitmap, String text,
				Drawable drawable, int layoutId, int imageId, int textId) {
			CarouselItem item = new CarouselItem(context);
			item.setName(text);
			LayoutInflater.from(context).inflate(layoutId, item, true);
			((ImageView) item.findViewById(imageId)).setImageDrawable(drawable);
			item.setContentDescription(text);
			return item;
		}
	}

	/**
	 * Told about every item's move while the ring turns ({@link #onChangedPosition}) and about the
	 * item at the front once the ring has settled ({@link #onNewPosition}).
	 */
	public static class CarouselChangedPositionListener {

		public void onNewPosition(CarouselItem item) {
		}

		public void onChangedPosition(CarouselItem item) {
		}
	}

	/** Holds the carousel's items; built from images and names with {@link #setImages}. */
	public class ImageAdapter extends BaseAdapter {

		private final Context mContext;
		private final List<CarouselItem> mAdapterItems = new ArrayList<>();
		private CarouselItemFactory mFactory = new DefaultCarouselItemFactory();

		ImageAdapter(Context context) {
			mContext = context;
		}

		public void setCarouselItemFactory(CarouselItemFactory factory) {
			mFactory = factory;
		}

		/**
		 * Replaces the items with one per drawable, named by {@code names}. The app asks for no
		 * reflections ({@code reflected} false), and none are drawn.
		 */
		public void setImages(Drawable[] drawables, String[] names, boolean reflected) {
			mAdapterItems.clear();
			for (int i = 0; i < drawables.length; i++) {
				Drawable drawable = drawables[i];
				Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
				mAdapterItems.add(mFactory.createCarouselItem(mContext, i, bitmap, names[i], drawable,
						R.layout.carousel_item, R.id.item_image, 0));
			}
			notifyDataSetChanged();
		}

		void clear() {
			mAdapterItems.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mAdapterItems.size();
		}

		@Override
		public CarouselItem getItem(int position) {
			return mAdapterItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** The item itself: items are built once by {@link #setImages}, never recycled. */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mAdapterItems.get(position);
		}
	}
}
