/*
 * Records the gender: a tap on one answer selects it, deselects the other, logs a tracking event,
 * writes MALE or FEMALE to the shared profile and enables the down button.
 */
package com.elvilor.effaclar.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.model.profile.Gender;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.mstv.factorics.Factorics;

import org.json.JSONObject;

/**
 * First question: boy or girl. The two answers act as one single-choice group, and either answer
 * enables the down button.
 */
public class DiagnosisGenderQuestion extends DiagnosisLinearLayoutBaseView implements View.OnClickListener {

	private TextView	mAnswerBoy, mAnswerGirl;
	private TextView	mQuestion;

	public DiagnosisGenderQuestion(Context context) {
		super(context);
	}

	public DiagnosisGenderQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisGenderQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAnswerBoy = (TextView) findViewById(R.id.answer_boy);
		mAnswerBoy.setOnClickListener(this);
		mAnswerGirl = (TextView) findViewById(R.id.answer_girl);
		mAnswerGirl.setOnClickListener(this);
	}

	/**
	 * Looks the question up on each call instead of in onFinishInflate; only the question's width
	 * is limited, not the answers'.
	 */
	public void setMaxWidth(int mMaxWidth) {
		mQuestion = (TextView) findViewById(R.id.question);
		mQuestion.setMaxWidth(mMaxWidth);
	}

	@Override
	public void onClick(View v) {

		// mProfile and mActivity must have been set through setProfile and setDiagnosisListener
		// before the first tap, since both branches and the last line use them.
		if (v.getId() == R.id.answer_boy) {

			Factorics.trackEvent(getContext(), FactoricsTags.GARCON, new JSONObject());

			mAnswerBoy.setSelected(true);
			mAnswerGirl.setSelected(false);

			mProfile.setGender(Gender.MALE);

		} else if (v.getId() == R.id.answer_girl) {

			Factorics.trackEvent(getContext(), FactoricsTags.FILLE, new JSONObject());

			mAnswerBoy.setSelected(false);
			mAnswerGirl.setSelected(true);

			mProfile.setGender(Gender.FEMALE);
		}

		// Tapping the answer already selected runs the same steps again, writing the same gender
		// and logging the event once more.
		mActivity.setDownButtonEnabled(true);
	}
}
