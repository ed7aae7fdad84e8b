package com.elvilor.effaclar.diagnosis.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvilor.effaclar.R;

/**
 * Question asking the first name, typed in a text field that takes the focus. A non-empty name
 * (trimmed) is written to the profile and enables the down button; an empty field disables it
 * again.
 */
public class DiagnosisNameQuestion extends DiagnosisLinearLayoutBaseView implements TextWatcher {

	private EditText	mAnswerName;
	private TextView	mQuestion;

	public DiagnosisNameQuestion(Context context) {
		super(context);
	}

	public DiagnosisNameQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisNameQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAnswerName = (EditText) findViewById(R.id.answer_name);
		mAnswerName.addTextChangedListener(this);
	}

	public void setMaxWidth(int mMaxWidth) {
		mQuestion = (TextView) findViewById(R.id.question);
		mQuestion.setMaxWidth(mMaxWidth);
	}

	/**
	 * The view is inflated detached and added to the screen later, so the field takes the focus
	 * and opens the keyboard once it is attached.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAnswerName.requestFocus();
		mAnswerName.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(mAnswerName, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mProfile == null || mActivity == null) {
			return;
		}
		String name = s.toString().trim();
		// Profile.setName throws on an empty name, so only a non-empty one is passed on.
		if (name.length() > 0) {
			mProfile.setName(name);
			mActivity.setDownButtonEnabled(true);
		} else {
			mActivity.setDownButtonEnabled(false);
		}
	}
}
