package com.elvilor.effaclar.diagnosis.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvilor.effaclar.R;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Question asking the birth date. Tapping the answer opens a date picker on the host activity;
 * a date up to today is written to the profile, shown on the answer and enables the down button.
 */
public class DiagnosisAgeQuestion extends DiagnosisLinearLayoutBaseView implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	/** The picker first opens this many years before today. */
	private static final int	DEFAULT_AGE	= 15;

	private TextView			mAnswerBirthDate;
	private TextView			mQuestion;

	private Calendar			mSelectedDate;
	private Activity			mHostActivity;

	public DiagnosisAgeQuestion(Context context) {
		super(context);
	}

	public DiagnosisAgeQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisAgeQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAnswerBirthDate = (TextView) findViewById(R.id.answer_birth_date);
		mAnswerBirthDate.setOnClickListener(this);
	}

	public void setMaxWidth(int mMaxWidth) {
		mQuestion = (TextView) findViewById(R.id.question);
		mQuestion.setMaxWidth(mMaxWidth);

		mAnswerBirthDate = (TextView) findViewById(R.id.answer_birth_date);
		mAnswerBirthDate.setMaxWidth(mMaxWidth);
	}

	/**
	 * The date picker is shown on this activity, so this must be called before the answer is
	 * tapped.
	 */
	public void setActivity(Activity activity) {
		this.mHostActivity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.answer_birth_date) {
			showDatePicker();
		}
	}

	private void showDatePicker() {
		Calendar start;
		if (mSelectedDate != null) {
			start = mSelectedDate;
		} else {
			start = Calendar.getInstance();
			start.add(Calendar.YEAR, -DEFAULT_AGE);
		}

		Context context = mHostActivity != null ? mHostActivity : getContext();
		DatePickerDialog dialog = new DatePickerDialog(context, this, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		// A birth date cannot be in the future.
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		dialog.show();
	}

	/**
	 * The birth date is kept at midnight of the picked day.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar picked = Calendar.getInstance();
		picked.clear();
		picked.set(year, monthOfYear, dayOfMonth);

		// The picker's max date keeps out days after today; a later date is ignored all the same
		// (R.string.diagnosis_wrong_date asks for a future date, so it does not fit here).
		if (picked.after(Calendar.getInstance())) {
			return;
		}

		mSelectedDate = picked;

		mAnswerBirthDate.setText(DateFormat.getDateInstance(DateFormat.LONG).format(picked.getTime()));
		mAnswerBirthDate.setSelected(true);

		mProfile.setBirthDate(picked.getTime());
		mActivity.setDownButtonEnabled(true);
	}
}
