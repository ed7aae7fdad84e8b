// Stand-in for the com.ptr.folding library, which no registry serves. Written from this app's calls
// (activity/TestFoldingLayout.java, wall/item/holders/BaseExpandableHolder.java): a frame that folds
// its content like a paper accordion by a factor 0 (open) .. 1 (folded flat).
package com.ptr.folding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.ptr.folding.listener.JFoldingListener;

/**
 * A FrameLayout whose content is folded vertically into two strips.
 * At fold factor 0 it is an ordinary frame; as the factor grows the strips tilt alternately away
 * from and towards the viewer (narrowing and shading them) and the layout's own height shrinks to
 * {@code (1 - factor)} of its content's, down to nothing at 1. It starts open.
 */
public class JFoldingLayout extends FrameLayout {

	private static final long DURATION = 400;
	private static final int FOLDS = 2;
	/** Narrowing of a strip's far edge at a right angle, as a fraction of the width. */
	private static final float PERSPECTIVE = 0.08f;

	/** Told about the folding; may be null. */
	public JFoldingListener mJListener;

	private float mFoldFactor;
	private int mUnfoldedHeight;
	private ValueAnimator mAnimator;
	private float mAnimationTarget;

	private final Matrix mMatrix = new Matrix();
	private final float[] mSrc = new float[8];
	private final float[] mDst = new float[8];
	private final Paint mShadePaint = new Paint();

	public JFoldingLayout(Context context) {
		this(context, null);
	}

	public JFoldingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JFoldingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mShadePaint.setColor(Color.BLACK);
		setWillNotDraw(false);
	}

	public float getFoldFactor() {
		return mFoldFactor;
	}

	/**
	 * 0 shows the content, 1 folds it flat. Animatable as the property "foldFactor". Reaching 0 or
	 * 1 is reported to the listener.
	 */
	public void setFoldFactor(float foldFactor) {
		foldFactor = Math.max(0f, Math.min(1f, foldFactor));
		if (foldFactor == mFoldFactor) {
			return;
		}
		mFoldFactor = foldFactor;
		requestLayout();
		invalidate();
		if (mJListener != null) {
			if (foldFactor == 0f) {
				mJListener.onFullyExpanded();
			} else if (foldFactor == 1f) {
				mJListener.onFullyCollapsed();
			}
		}
	}

	/**
	 * Folds the layout if it is (mostly) open, unfolds it otherwise; during a run, turns back
	 * towards the other end.
	 */
	public void animateFold() {
		float target;
		if (mAnimator != null) {
			target = mAnimationTarget == 0f ? 1f : 0f;
			ValueAnimator running = mAnimator;
			mAnimator = null;
			running.cancel();
		} else {
			target = mFoldFactor < 0.5f ? 1f : 0f;
		}
		mAnimationTarget = target;
		if (mJListener != null) {
			mJListener.onFoldStarted(target == 0f);
		}
		ValueAnimator animator = ValueAnimator.ofFloat(mFoldFactor, target);
		animator.setDuration((long) (DURATION * Math.max(0.1f, Math.abs(target - mFoldFactor))));
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setFoldFactor((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator != animation) {
					return; // cancelled and replaced
				}
				mAnimator = null;
				setFoldFactor(mAnimationTarget);
				if (mJListener != null) {
					mJListener.onFoldFinished();
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mUnfoldedHeight = getMeasuredHeight();
		setMeasuredDimension(getMeasuredWidth(), Math.round(mUnfoldedHeight * (1f - mFoldFactor)));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The content keeps its unfolded size; only the drawing is folded.
		super.onLayout(changed, left, top, right, top + mUnfoldedHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		float factor = mFoldFactor;
		if (factor == 0f || mUnfoldedHeight == 0) {
			super.dispatchDraw(canvas);
			return;
		}
		if (factor == 1f) {
			return;
		}
		float width = getWidth();
		float stripHeight = (float) mUnfoldedHeight / FOLDS;
		float open = 1f - factor;
		// A strip tilted by t shows cos t of its height: open = cos t.
		float inset = width * PERSPECTIVE * (float) Math.sqrt(1f - open * open);
		for (int i = 0; i < FOLDS; i++) {
			float srcTop = i * stripHeight;
			float srcBottom = srcTop + stripHeight;
			float dstTop = srcTop * open;
			float dstBottom = srcBottom * open;
			// Even strips lean back from their top edge, odd ones come forward to their bottom edge.
			float topInset = i % 2 == 0 ? 0f : inset;
			float bottomInset = i % 2 == 0 ? inset : 0f;
			mSrc[0] = 0; mSrc[1] = srcTop; mSrc[2] = width; mSrc[3] = srcTop;
			mSrc[4] = width; mSrc[5] = srcBottom; mSrc[6] = 0; mSrc[7] = srcBottom;
			mDst[0] = topInset; mDst[1] = dstTop; mDst[2] = width - topInset; mDst[3] = dstTop;
			mDst[4] = width - bottomInset; mDst[5] = dstBottom; mDst[6] = bottomInset; mDst[7] = dstBottom;
			mMatrix.setPolyToPoly(mSrc, 0, mDst, 0, 4);

			int save = canvas.save();
			canvas.concat(mMatrix);
			canvas.clipRect(0, srcTop, width, srcBottom);
			super.dispatchDraw(canvas);
			// Strips facing away from the light are darker.
			mShadePaint.setAlpha(Math.round(255 * factor * (i % 2 == 0 ? 0.25f : 0.5f)));
			canvas.drawRect(0, srcTop, width, srcBottom, mShadePaint);
			canvas.restoreToCount(save);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			// Jumps to the run's end, which reports it as finished.
			mAnimator.end();
		}
		super.onDetachedFromWindow();
	}
}
