package com.elvilor.effaclar.diagnosis.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

/**
 * Question asking which treatment a dermatologist prescribed. The four answers act as one
 * single-choice group, and any answer enables the down button.
 */
public class DiagnosisMedicineQuestion extends DiagnosisLinearLayoutBaseView implements View.OnClickListener {

	private TextView	mAnswerAntibiotic, mAnswerCreme, mAnswerBoth, mAnswerNothing;
	private TextView	mQuestion;
	private TextView	mResponse;
	private View		questionwrapper;
	private boolean responseShowing;
	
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

	/**
	 * mQuestion and mResponse are looked up only here, so this must run before any answer is
	 * tapped or showResponseForNothing runs.
	 */
	public void setMaxWidth(int mMaxWidth) {
		
		Log.v("WIDTH", "@IDTH: " + mMaxWidth);
		
		mQuestion = (TextView) findViewById(R.id.question);
		mQuestion.setMaxWidth(mMaxWidth);
		
		mResponse = (TextView) findViewById(R.id.response);
		mResponse.setMaxWidth(mMaxWidth);
	}
	
	@Override
	public void onClick(View v) {

		// Each branch selects exactly one answer and deselects the other three, like a radio
		// group.
		if (v.getId() == R.id.answer_antibiotic) {
			
			
			Factorics.trackEvent(getContext(), FactoricsTags.ANTIBIOTIQUES, new JSONObject());
			
			
			mAnswerAntibiotic.setSelected(true);
			mAnswerCreme.setSelected(false);
			mAnswerBoth.setSelected(false);
			mAnswerNothing.setSelected(false);
			// Choosing a treatment hides any response left visible from an earlier "nothing"
			// answer.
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
			
			// Unlike the other answers, "nothing" leaves mResponse as it is; the response appears
			// only through showResponseForNothing.
			mActivity.scrollToBottom();
			
			mProfile.setDermatologistMedicine(DermatologistMedicine.NOTHING);
		}
		
		mActivity.setDownButtonEnabled(true);
	}
	
	/**
	 * This flag changes as soon as show or hide is called, not when their animation ends.
	 */
	public boolean isResponseShowing() {
		return responseShowing;
	}
	
	public void showResponseForNothing(){
		// Slides the wrapper up by its own height over 450 ms (height 300 px gives translationY
		// -300). The response appears only once the wrapper is out of view and GONE.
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
	
	public void hideResponseForNothing(){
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
