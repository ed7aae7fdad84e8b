/*
 * Asks whether the user has a next dermatologist visit and records the answer on the profile,
 * either by starting an add-calendar-event flow or by storing no visit. The answer and question
 * views are found at inflation, but the three response views are found only in setMaxWidth. That
 * method must therefore run before a no click, before setProfile's skip path and before showDate,
 * because all of them reach showFinalResponse. setProfile skips the question when the profile's
 * visit state is not NOT_YET or calendar permissions are missing, and applies the same outcome as
 * answering no. A date picked through DatePickerFragment arrives in onDateSet, is checked to lie
 * in the future, and is then shown by showDate.
 */
package com.elvilor.effaclar.diagnosis.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.model.dermatology.Appointment;
import com.elvilor.effaclar.model.profile.DermatologistVisit;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.EventUtils;
import com.elvilor.effaclar.utils.PermissionUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DiagnosisNextVisitQuestion extends DiagnosisLinearLayoutBaseView implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private static final String	TAG_DATE_PICKER	= "tag_date";
	private TextView			mAnswerYes, mAnswerNo;
	private TextView			mQuestion;
	private TextView			mResponse1, mResponse2, mResponseNo;

	/**
	 * Created on the first onDateSet and reused afterwards, so its time of day stays at the moment
	 * of that first creation.
	 */
	private Calendar			mSelectedDate;
	/**
	 * Used only as the Toast context for a rejected date; it is set through setActivity.
	 */
	private Activity			mHostActivity;

	public DiagnosisNextVisitQuestion(Context context) {
		super(context);
	}

	public DiagnosisNextVisitQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisNextVisitQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAnswerYes = (TextView) findViewById(R.id.answer_yes);
		mAnswerNo = (TextView) findViewById(R.id.answer_no);
		mQuestion = (TextView) findViewById(R.id.question);

		mAnswerNo.setOnClickListener(this);
		mAnswerYes.setOnClickListener(this);
	}

	public void setMaxWidth(int mMaxWidth) {
		mQuestion = (TextView) findViewById(R.id.question);
		
		mQuestion.setMaxWidth(mMaxWidth);

		mAnswerYes = (TextView) findViewById(R.id.answer_yes);
		mAnswerYes.setMaxWidth(mMaxWidth);

		mAnswerNo = (TextView) findViewById(R.id.answer_no);
		mAnswerNo.setMaxWidth(mMaxWidth);

		mResponseNo = (TextView) findViewById(R.id.resp_no);
		mResponse1 = (TextView) findViewById(R.id.resp_1);
		mResponse2 = (TextView) findViewById(R.id.resp_2);

		mResponseNo.setMaxWidth(mMaxWidth);
		mResponse1.setMaxWidth(mMaxWidth);
		mResponse2.setMaxWidth(mMaxWidth);
	}

	public void setActivity(Activity activity) {
		this.mHostActivity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.answer_yes) {

			// The returned appointment's id is kept in shared preferences so that showDate can
			// read it back later; a null result stores nothing and changes no selection.
			Appointment appointment = EventUtils.startAddEventForResult((Activity) getContext());

			if (appointment != null) {
				SharedPreferencesUtils.setAppointment(getContext(), appointment.getId());
			}

		} else {
			// Restores the default yes label, replacing any date text that showDate wrote earlier.
			mAnswerYes.setText(R.string.diagnosis_next_visit_answer_yes);
			mAnswerNo.setSelected(true);
			mAnswerYes.setSelected(false);
			// A null next visit records that no appointment is planned.
			mProfile.setNextDermatologistVisit(null);

			mResponseNo.setVisibility(View.VISIBLE);
			mActivity.scrollToBottom();
			mActivity.setDownButtonEnabled(true);

			showFinalResponse();
		}

	}

	private void showFinalResponse() {

		// Posting on mResponse1 delays the reveal by 400 ms on the UI thread, so both final
		// responses appear together and the scroll to the bottom happens after they are visible.
		mResponse1.postDelayed(new Runnable() {

			@Override
			public void run() {
				mResponse1.setVisibility(View.VISIBLE);
				mResponse2.setVisibility(View.VISIBLE);

				mActivity.scrollToBottom();
			}
		}, 400);
	}

	@Override
	public void setProfile(Profile profile) {
		super.setProfile(profile);

		// Skip path: if the user is not in the NOT_YET state or lacks calendar permissions, the
		// question and both answers are hidden and the no outcome is applied, except that resp_no
		// keeps its current visibility.
		if (mProfile.getDermatologistVisit() != DermatologistVisit.NOT_YET || !PermissionUtils.hasPermissions(getContext(), PermissionUtils.getCalendarPermissions())) {
			mAnswerNo.setVisibility(View.GONE);
			mAnswerYes.setVisibility(View.GONE);
			mQuestion.setVisibility(View.GONE);

			mAnswerYes.setText(R.string.diagnosis_next_visit_answer_yes);
			mAnswerNo.setSelected(true);
			mAnswerYes.setSelected(false);
			mProfile.setNextDermatologistVisit(null);

			mActivity.scrollToBottom();
			mActivity.setDownButtonEnabled(true);

			showFinalResponse();
		}

	}

	public static class DatePickerFragment extends DialogFragment {

		private DatePickerDialog.OnDateSetListener	mListener;

		private Calendar			mStartCalendar;

		public void setListener(DatePickerDialog.OnDateSetListener mListener) {
			this.mListener = mListener;
		}

		public void setStartCalendar(Calendar mStartCalendar) {
			this.mStartCalendar = mStartCalendar;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			Calendar c;
			// Without a start calendar, the picker opens on today's date.
			if (mStartCalendar == null) {
				c = Calendar.getInstance();
			} else {
				c = mStartCalendar;
			}

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), mListener, year, month, day);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (mSelectedDate == null) {
			mSelectedDate = Calendar.getInstance();
		}

		// Only the year, month and day change. Both DatePicker and Calendar count months from
		// zero, so the month needs no adjustment.
		mSelectedDate.set(Calendar.YEAR, year);
		mSelectedDate.set(Calendar.MONTH, monthOfYear);
		mSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		// Example: picking today's date always fails, because mSelectedDate keeps a time of day no
		// later than now, while picking tomorrow passes.
		if (isDateCorrect()) {
			showDate(mSelectedDate);
		} else {
			Toast.makeText(mHostActivity, R.string.diagnosis_wrong_date, Toast.LENGTH_SHORT).show();
		}

	}

	public void showDate(final Calendar calendar) {

		// The label is built from the appointment saved by the yes click, not from the calendar
		// argument, which only sets the profile's next visit.
		long appointmentId = SharedPreferencesUtils.getAppointmentId(getContext());

		Appointment appointment = EventUtils.getAppointmentFrom(getContext().getContentResolver(), appointmentId);

		String date = SimpleDateFormat.getDateInstance().format(appointment.fromDate);
		String fromDate = SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(appointment.fromDate);
		String toDate = SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(appointment.toDate);

		// The label holds the date, the start time and the end time in default-locale formats,
		// joined by the French connectors de and à.
		mAnswerYes.setText(date + " de " + fromDate + " à " + toDate);
		mAnswerYes.setSelected(true);
		mAnswerNo.setSelected(false);
		mProfile.setNextDermatologistVisit(calendar.getTime());
		mActivity.setDownButtonEnabled(true);
		mResponseNo.setVisibility(View.GONE);

		// Scrolls to the top now; showFinalResponse scrolls back to the bottom 400 ms later, once
		// the responses are visible.
		mActivity.scrollToTop();

		showFinalResponse();
	}

	private boolean isDateCorrect() {
		Calendar current = Calendar.getInstance();

		// The chosen date must be strictly later than the current instant; an equal instant counts
		// as wrong.
		return current.before(mSelectedDate);
	}
}
