/*
 * Records when the chosen treatment is taken. setType picks the question text and which profile
 * field an answer goes to; a tap on one of the three answers then selects only that answer, logs a
 * tracking event, writes the frequency and enables the down button. onFinishInflate must run
 * before setType or setMaxWidth, as both use the question view it finds.
 */
package com.elvilor.effaclar.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.mstv.factorics.Factorics;

import org.json.JSONObject;

/**
 * Question asking when the treatment is taken. The type chooses the treatment asked about:
 * 0 antibiotic, 1 creme, 2 both. The three answers act as one single-choice group, and any answer
 * enables the down button.
 */
public class DiagnosisFrequencyQuestion extends DiagnosisLinearLayoutBaseView implements View.OnClickListener {

	public static final int	TYPE_ANTIBIOTIC	= 0;
	public static final int	TYPE_CREME		= 1;
	public static final int	TYPE_BOTH		= 2;

	private TextView		mAnswerMorning, mAnswerEvening, mAnswerMorningAndEvening;
	private TextView		mQuestion;
	/**
	 * Until setType is called, answers go to the antibiotic frequency only and the question keeps
	 * its inflated text.
	 */
	private int				mType			= TYPE_ANTIBIOTIC;

	public DiagnosisFrequencyQuestion(Context context) {
		super(context);
	}

	public DiagnosisFrequencyQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisFrequencyQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setType runs before setMaxWidth, so the question is looked up here.
		mQuestion = (TextView) findViewById(R.id.question);

		mAnswerMorning = (TextView) findViewById(R.id.answer_morning);
		mAnswerMorning.setOnClickListener(this);
		mAnswerEvening = (TextView) findViewById(R.id.answer_evening);
		mAnswerEvening.setOnClickListener(this);
		mAnswerMorningAndEvening = (TextView) findViewById(R.id.answer_morning_and_evening);
		mAnswerMorningAndEvening.setOnClickListener(this);
	}

	public void setMaxWidth(int mMaxWidth) {
		mQuestion.setMaxWidth(mMaxWidth);
	}

	/**
	 * 0 antibiotic, 1 creme, 2 both; any other value is taken as 0.
	 */
	public void setType(int type) {
		// Each branch sets the stored type and the question text together, so they always match;
		// setType(7), for example, falls to the last branch and asks about the antibiotic.
		if (type == TYPE_CREME) {
			mType = TYPE_CREME;
			mQuestion.setText(R.string.item_diag_frequency_question_creme);
		} else if (type == TYPE_BOTH) {
			mType = TYPE_BOTH;
			mQuestion.setText(R.string.item_diag_frequency_question_both);
		} else {
			mType = TYPE_ANTIBIOTIC;
			mQuestion.setText(R.string.item_diag_frequency_question_antibiotic);
		}
	}

	@Override
	public void onClick(View v) {

		// Stays null when the clicked view is none of the three answers, in which case nothing is
		// written and the down button keeps its state.
		MedicineFrequency frequency = null;

		if (v.getId() == R.id.answer_morning) {

			Factorics.trackEvent(getContext(), FactoricsTags.MATIN, new JSONObject());

			mAnswerMorning.setSelected(true);
			mAnswerEvening.setSelected(false);
			mAnswerMorningAndEvening.setSelected(false);
			frequency = MedicineFrequency.MORNING;

		} else if (v.getId() == R.id.answer_evening) {

			Factorics.trackEvent(getContext(), FactoricsTags.SOIR, new JSONObject());

			mAnswerMorning.setSelected(false);
			mAnswerEvening.setSelected(true);
			mAnswerMorningAndEvening.setSelected(false);
			frequency = MedicineFrequency.EVENING;

		} else if (v.getId() == R.id.answer_morning_and_evening) {

			Factorics.trackEvent(getContext(), FactoricsTags.MATIN_SOIR, new JSONObject());

			mAnswerMorning.setSelected(false);
			mAnswerEvening.setSelected(false);
			mAnswerMorningAndEvening.setSelected(true);
			frequency = MedicineFrequency.MORNING_AND_EVENING;
		}

		if (frequency == null) {
			return;
		}

		// TYPE_BOTH passes both checks, so one tap writes the same value to both fields: type 2
		// with "evening" stores EVENING as both the antibiotic and the creme frequency.
		if (mType == TYPE_ANTIBIOTIC || mType == TYPE_BOTH) {
			mProfile.setAntibioticFrequency(frequency);
		}
		if (mType == TYPE_CREME || mType == TYPE_BOTH) {
			mProfile.setCremeFrequency(frequency);
		}

		mActivity.setDownButtonEnabled(true);
	}
}
