package com.elvilor.effaclar.diagnosis.view;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvilor.effaclar.diagnosis.DiagnosisHelper;
import com.elvilor.effaclar.model.profile.Profile;

/**
 * Base of every diagnosis step view. DiagnosisHelper inflates a step, then hands it the listener
 * (the activity) and the profile shared by all steps; the answers are written into that profile
 * and enable the down button through the listener.
 */
public class DiagnosisLinearLayoutBaseView extends LinearLayout {

	protected Profile								mProfile;
	protected DiagnosisHelper.DiagnosisInteractionListener	mActivity;
	private boolean responseShowing;

	public DiagnosisLinearLayoutBaseView(Context context) {
		super(context);
	}

	public DiagnosisLinearLayoutBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisLinearLayoutBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDiagnosisListener(DiagnosisHelper.DiagnosisInteractionListener listener) {
		mActivity = listener;
	}

	/**
	 * Subclasses that override this must call super first, so mProfile is set.
	 */
	public void setProfile(Profile profile) {
		mProfile = profile;
	}

	/**
	 * This flag changes as soon as show or hide is called, not when their animation ends.
	 */
	public boolean isResponseShowing() {
		return responseShowing;
	}

	/**
	 * Slides the wrapper up by its own height over 450 ms (height 300 px gives translationY
	 * -300). The response appears only once the wrapper is out of view and GONE.
	 */
	protected void showResponse(final View questionwrapper, final View mResponse) {
		questionwrapper.animate().translationY(-questionwrapper.getHeight()).setDuration(450).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(android.animation.Animator animation) {
				super.onAnimationEnd(animation);
				questionwrapper.setVisibility(View.GONE);
				mResponse.setVisibility(View.VISIBLE);
			};
		});
		responseShowing = true;
	}

	protected void hideResponse(View questionwrapper, final View mResponse) {
		questionwrapper.setVisibility(View.VISIBLE);
		// Start from the slid-up offset so that translationYBy(height) ends at 0: -300 + 300 = 0
		// for a 300 px wrapper.
		questionwrapper.setTranslationY(-questionwrapper.getHeight());
		mResponse.setVisibility(View.GONE);
		questionwrapper.animate().translationYBy(questionwrapper.getHeight()).setDuration(450).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(android.animation.Animator animation) {
				super.onAnimationEnd(animation);
				mResponse.setVisibility(View.GONE);
			};
		});
		responseShowing = false;
	}
}
