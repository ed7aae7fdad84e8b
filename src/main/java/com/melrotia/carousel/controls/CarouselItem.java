package com.melrotia.carousel.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One item of a {@link Carousel}: a frame holding the item's views (at least an image view, usually
 * {@code R.id.item_image}). The carousel places it on its ring and keeps its angle up to date.
 */
public class CarouselItem extends FrameLayout {

	private int mIndex;
	private String mName;
	/** Angle on the ring, in 0..360; the front of the ring is at {@link Carousel#FRONT_ANGLE}. */
	private float mCurrentAngle;
	/** 0 at the back of the ring, 1 at the front. */
	private float mDepth;
	private View mImageView;
	private boolean mReflected;

	public CarouselItem(Context context) {
		super(context);
		// The image may be drawn a second time, mirrored, below its own bounds.
		setWillNotDraw(false);
	}

	public int getIndex() {
		return mIndex;
	}

	void setIndex(int index) {
		mIndex = index;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public float getCurrentAngle() {
		return mCurrentAngle;
	}

	void setCurrentAngle(float angle) {
		mCurrentAngle = angle;
	}

	float getDepth() {
		return mDepth;
	}

	void setDepth(float depth) {
		mDepth = depth;
	}

	public View getImageView() {
		return mImageView;
	}

	void setImageView(View imageView) {
		mImageView = imageView;
	}

	/**
	 * With a reflection, the children get the upper two thirds of the item and the image is mirrored,
	 * faded, into the lower third.
	 */
	void setReflected(boolean reflected) {
		if (mReflected != reflected) {
			mReflected = reflected;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mReflected && mode != MeasureSpec.UNSPECIFIED) {
			int full = MeasureSpec.getSize(heightMeasureSpec);
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(full * 2 / 3, mode));
			setMeasuredDimension(getMeasuredWidth(), full);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mReflected) {
			// Lay the children out in the upper two thirds only.
			super.onLayout(changed, left, top, right, top + (bottom - top) * 2 / 3);
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View image = mImageView;
		if (!mReflected || image == null || image.getVisibility() != VISIBLE) {
			return;
		}
		int mirror = image.getBottom();
		if (mirror >= getHeight()) {
			return;
		}
		int save = canvas.saveLayerAlpha(0, mirror, getWidth(), getHeight(), 70);
		// Mirror around the image's bottom edge: local y maps to 2 * bottom - top - y.
		canvas.translate(image.getLeft(), 2f * mirror - image.getTop());
		canvas.scale(1f, -1f);
		image.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	public String toString() {
		return "CarouselItem[" + mIndex + ", " + mName + ", " + mCurrentAngle + "°]";
	}
}
