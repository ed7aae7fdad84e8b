package com.melrotia.carousel.controls;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One item of a {@link Carousel}: a frame holding the item's views (an image view,
 * {@code R.id.item_image}). The carousel places it on its ring and keeps its angle up to date.
 */
public class CarouselItem extends FrameLayout {

	private String mName;
	/** Angle on the ring, in 0..360; the front of the ring is at {@link Carousel#FRONT_ANGLE}. */
	private float mCurrentAngle;
	/** 0 at the back of the ring, 1 at the front. */
	private float mDepth;

	public CarouselItem(Context context) {
		super(context);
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
}
