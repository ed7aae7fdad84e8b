/*
 * Presents a four-choice question about which dermatologist-prescribed medicine the user takes,
 * and records the choice on the profile held by the base view. Inflation attaches this listener to
 * the four answer views, but the question and response views are looked up only in setMaxWidth, so
 * setMaxWidth has to run before any click or response call that touches mResponse. Each click logs
 * an analytics event, marks one answer as selected, writes the matching DermatologistMedicine
 * value and enables the host's down button. The show and hide methods pass the wrapper and the
 * response view to the base class.
 */
package com.elvilor.effaclar.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.mstv.factorics.Factorics;

import org.json.JSONObject;

public class DiagnosisMedicineQuestion extends DiagnosisLinearLayoutBaseView implements View.OnClickListener {

	/**
	 * The four answer views act as one radio group: onClick selects the tapped view and clears the
	 * other three.
	 */
	private TextView	mAnswerAntibiotic, mAnswerCreme, mAnswerBoth, mAnswerNothing;
	private TextView	mQuestion;
	/**
	 * Assigned only in setMaxWidth, not at inflation, so it stays null until that method has run.
	 */
	private TextView	mResponse;
	private View		questionwrapper;
	
	public DiagnosisMedicineQuestion(Context context) {
		super(context);
	}

	public DiagnosisMedicineQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisMedicineQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAnswerAntibiotic = (TextView) findViewById(R.id.answer_antibiotic);
		mAnswerAntibiotic.setOnClickListener(this);
		mAnswerCreme = (TextView) findViewById(R.id.answer_creme);
		mAnswerCreme.setOnClickListener(this);
		mAnswerBoth = (TextView) findViewById(R.id.answer_both);
		mAnswerBoth.setOnClickListener(this);
		mAnswerNothing = (TextView) findViewById(R.id.answer_nothing);
		mAnswerNothing.setOnClickListener(this);

		questionwrapper = findViewById(R.id.question_wrapper);

	}

	public void setMaxWidth(int mMaxWidth) {
		
		Log.v("WIDTH", "@IDTH: " + mMaxWidth);
		
		// These views are looked up here rather than in onFinishInflate, which makes setMaxWidth a
		// precondition for onClick and for showResponseForNothing.
		mQuestion = (TextView) findViewById(R.id.question);
		mQuestion.setMaxWidth(mMaxWidth);
		
		mResponse = (TextView) findViewById(R.id.response);
		mResponse.setMaxWidth(mMaxWidth);
	}
	
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.answer_antibiotic) {
			
			
			Factorics.trackEvent(getContext(), FactoricsTags.ANTIBIOTIQUES, new JSONObject());
			
			
			mAnswerAntibiotic.setSelected(true);
			mAnswerCreme.setSelected(false);
			mAnswerBoth.setSelected(false);
			mAnswerNothing.setSelected(false);
			// Choosing any answer other than nothing hides the response, so an explanation that
			// was shown for the nothing case disappears when the user changes their answer.
			mResponse.setVisibility(View.GONE);
			
			mProfile.setDermatologistMedicine(DermatologistMedicine.ANTIBIOTIC);
			
		} else if (v.getId() == R.id.answer_creme) {
			
			Factorics.trackEvent(getContext(), FactoricsTags.CREME, new JSONObject());
			
			mAnswerAntibiotic.setSelected(false);
			mAnswerCreme.setSelected(true);
			mAnswerBoth.setSelected(false);
			mAnswerNothing.setSelected(false);
			mResponse.setVisibility(View.GONE);
			mProfile.setDermatologistMedicine(DermatologistMedicine.CREME);
			
		} else if (v.getId() == R.id.answer_both) {
			
			Factorics.trackEvent(getContext(), FactoricsTags.BOTH, new JSONObject());
			
			mAnswerAntibiotic.setSelected(false);
			mAnswerCreme.setSelected(false);
			mAnswerBoth.setSelected(true);
			mAnswerNothing.setSelected(false);
			mResponse.setVisibility(View.GONE);
			
			mProfile.setDermatologistMedicine(DermatologistMedicine.BOTH);
			
		} else if (v.getId() == R.id.answer_nothing) {
			
			Factorics.trackEvent(getContext(), FactoricsTags.NONE, new JSONObject());
			
			mAnswerAntibiotic.setSelected(false);
			mAnswerCreme.setSelected(false);
			mAnswerBoth.setSelected(false);
			mAnswerNothing.setSelected(true);
			
			// The nothing branch leaves the response's visibility as it is and scrolls the host to
			// the bottom instead of hiding the response.
			mActivity.scrollToBottom();
			
			mProfile.setDermatologistMedicine(DermatologistMedicine.NOTHING);
		}
		
		// Runs after every branch, so any answer lets the user move on; the listener is registered
		// only on the four answer views.
		mActivity.setDownButtonEnabled(true);
	}
	
	public void showResponseForNothing(){
		showResponse(questionwrapper, mResponse);
	}
	
	public void hideResponseForNothing(){
		hideResponse(questionwrapper, mResponse);
	}
}
