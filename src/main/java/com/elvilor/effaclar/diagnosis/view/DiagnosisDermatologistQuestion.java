/*
 * Turns a tap on one of three answers into a DermatologistVisit in the shared profile, a tracking
 * event and an enabled down button, with only the tapped answer left selected. "Yes" and "not yet"
 * hide the response text at once, while "no" only scrolls down and leaves the response to
 * showResponseForNo and hideResponseForNo, which slide the question wrapper through the base view.
 * onFinishInflate must run before setMaxWidth, since the response view is looked up there.
 */
package com.elvilor.effaclar.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.model.profile.DermatologistVisit;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.mstv.factorics.Factorics;

import org.json.JSONObject;

/**
 * Question asking whether a dermatologist has been seen. The three answers act as one
 * single-choice group, and any answer enables the down button. After "no", DiagnosisHelper shows
 * the response (showResponseForNo) before moving on.
 */
public class DiagnosisDermatologistQuestion extends DiagnosisLinearLayoutBaseView implements View.OnClickListener {

	private TextView	mAnswerYes, mAnswerNo, mAnswerNotYet;
	private TextView	mQuestion;
	/**
	 * Shown in place of the question wrapper after "no"; its visibility is set both by the click
	 * handler and by the base view's show and hide animations.
	 */
	private TextView	mResponse;
	private View		questionwrapper;

	public DiagnosisDermatologistQuestion(Context context) {
		super(context);
	}

	public DiagnosisDermatologistQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisDermatologistQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAnswerYes = (TextView) findViewById(R.id.answer_yes);
		mAnswerYes.setOnClickListener(this);
		mAnswerNo = (TextView) findViewById(R.id.answer_no);
		mAnswerNo.setOnClickListener(this);
		mAnswerNotYet = (TextView) findViewById(R.id.answer_not_yet);
		mAnswerNotYet.setOnClickListener(this);

		questionwrapper = findViewById(R.id.question_wrapper);
		mResponse = (TextView) findViewById(R.id.response);
	}

	/**
	 * Gives the question and the response the same width limit; mResponse comes from
	 * onFinishInflate, so calling this earlier fails with a null reference.
	 */
	public void setMaxWidth(int mMaxWidth) {
		mQuestion = (TextView) findViewById(R.id.question);
		mQuestion.setMaxWidth(mMaxWidth);
		mResponse.setMaxWidth(mMaxWidth);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.answer_yes) {

			Factorics.trackEvent(getContext(), FactoricsTags.OUI, new JSONObject());

			mAnswerYes.setSelected(true);
			mAnswerNo.setSelected(false);
			mAnswerNotYet.setSelected(false);
			// Hides the response directly, without sliding the wrapper back as hideResponseForNo
			// does.
			mResponse.setVisibility(View.GONE);

			mProfile.setDermatologistVisit(DermatologistVisit.YES);

		} else if (v.getId() == R.id.answer_no) {

			Factorics.trackEvent(getContext(), FactoricsTags.NON, new JSONObject());

			mAnswerYes.setSelected(false);
			mAnswerNo.setSelected(true);
			mAnswerNotYet.setSelected(false);

			// As for "nothing" in DiagnosisMedicineQuestion, the response appears only through
			// showResponseForNo.
			mActivity.scrollToBottom();

			mProfile.setDermatologistVisit(DermatologistVisit.NO);

		} else if (v.getId() == R.id.answer_not_yet) {

			Factorics.trackEvent(getContext(), FactoricsTags.NOT_YET, new JSONObject());

			mAnswerYes.setSelected(false);
			mAnswerNo.setSelected(false);
			mAnswerNotYet.setSelected(true);
			mResponse.setVisibility(View.GONE);

			mProfile.setDermatologistVisit(DermatologistVisit.NOT_YET);
		}

		// The listener is registered only on the three answers, so one branch has always run by
		// the time the button is enabled.
		mActivity.setDownButtonEnabled(true);
	}

	public void showResponseForNo() {
		showResponse(questionwrapper, mResponse);
	}

	public void hideResponseForNo() {
		hideResponse(questionwrapper, mResponse);
	}
}
