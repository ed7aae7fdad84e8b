/*
 * Asks whether the user wants reminders, stores the yes or no answer on the profile and enables
 * the host's down button. A yes also opens the preferences screen for a result, which requires
 * this view's context to be an Activity because the context is cast directly.
 */
package com.elvilor.effaclar.diagnosis.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.PreferencesActivity;

public class DiagnosisReminderQuestion extends DiagnosisLinearLayoutBaseView implements View.OnClickListener {

	private TextView	mAnswerYes, mAnswerNo;
	private TextView	mQuestion;
	private int mMaxWidth;

	public DiagnosisReminderQuestion(Context context) {
		super(context);
	}

	public DiagnosisReminderQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisReminderQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAnswerYes = (TextView) findViewById(R.id.answer_yes);
		mAnswerYes.setOnClickListener(this);
		mAnswerNo = (TextView) findViewById(R.id.answer_no);
		mAnswerNo.setOnClickListener(this);
	}

	public void setMaxWidth(int mMaxWidth) {
		Log.v("WIDTH", "@IDTH: " + mMaxWidth);
		
		// The width is kept in a field and applied to the question view, which is looked up here
		// rather than at inflation.
		this.mMaxWidth = mMaxWidth;
		
		mQuestion = (TextView) findViewById(R.id.question);
		mQuestion.setMaxWidth(mMaxWidth);
	}

	@Override
	public void onClick(View v) {

		// Only the yes answer opens the preferences screen; both branches leave exactly one answer
		// selected.
		if (v.getId() == R.id.answer_yes) {
			mAnswerYes.setSelected(true);
			mAnswerNo.setSelected(false);
			mProfile.setWantsNotifications(true);
			
			PreferencesActivity.startActivityForResult((Activity)getContext(), true);
			
		} else {
			mAnswerYes.setSelected(false);
			mAnswerNo.setSelected(true);
			mProfile.setWantsNotifications(false);
		}
		
		mActivity.setDownButtonEnabled(true);
	}
}
