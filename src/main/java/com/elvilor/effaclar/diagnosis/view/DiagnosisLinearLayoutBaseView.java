package com.elvilor.effaclar.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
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

	public DiagnosisLinearLayoutBaseView(Context context) {
		super(context);
	}

	public DiagnosisLinearLayoutBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisLinearLayoutBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDiagonsisListener(DiagnosisHelper.DiagnosisInteractionListener listener) {
		mActivity = listener;
	}

	/**
	 * Subclasses that override this must call super first, so mProfile is set.
	 */
	public void setProfile(Profile profile) {
		mProfile = profile;
	}
}
