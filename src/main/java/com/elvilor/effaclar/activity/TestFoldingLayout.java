/*
 * Shows a folding layout and, on each tap of the go button, animates its foldFactor between 0 and
 * 1, in the direction opposite to the previous tap. A static flag set in onPause lets onResume
 * send one app-wakes-up analytics event per return from the background.
 */
package com.elvilor.effaclar.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.mstv.factorics.Factorics;
import com.ptr.folding.JFoldingLayout;

import org.json.JSONObject;

public class TestFoldingLayout extends Activity {

	/**
	 * Static, so every instance shares it; it stays true from onPause until the next onResume
	 * consumes it.
	 */
	public static boolean appWentToBackground = false;

	private JFoldingLayout foldingLayout;
	/**
	 * Starts true, so the first tap animates foldFactor from 0.0 to 1.0.
	 */
	private boolean foldedOut = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test_fold);

		foldingLayout = (JFoldingLayout) findViewById(R.id.fold_view);

		findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateFold();
			}
		});
	}

	public void animateFold() {
		ObjectAnimator animator;
		if(!foldedOut) {
			animator = ObjectAnimator.ofFloat(foldingLayout, "foldFactor", 1.0f, 0.0f);
		} else {
			animator = ObjectAnimator.ofFloat(foldingLayout, "foldFactor", 0.0f, 1.0f);
		}
		// Flipped before the animation runs, so a tap during an animation starts a new one from
		// the opposite endpoint.
		foldedOut = !foldedOut;

		animator.setDuration(300);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				foldingLayout.requestLayout();
			}
		});

		animator.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		appWentToBackground = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (appWentToBackground) {
			appWentToBackground = false;
			Factorics.trackEvent(this, FactoricsTags.APP_WAKES_UP, new JSONObject());
		}
	}

}
