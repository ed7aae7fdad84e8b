/*
 * Lets the user rate their current skin by tapping one of three round images, and records GOOD,
 * NEUTRAL or BAD on the profile from the base view. Inflation attaches one listener per image.
 * Each listener gives its image a border of width 10, clears the borders of the other two images,
 * enables the host's down button, shows a matching response text and scrolls to the bottom. The
 * response view is looked up only in setMaxWidth, so setMaxWidth must run before the first tap.
 */
package com.elvilor.effaclar.diagnosis.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.model.profile.SkinHappiness;
import com.pkmmte.view.CircularImageView;

public class DiagnosisSkinQuestion extends DiagnosisLinearLayoutBaseView {

	/**
	 * Parsed once when the class loads and shared by all three images.
	 */
	private static final int BORDER_COLOR = Color.parseColor("#0099e7");

	private TextView		mQuestion;
	private CircularImageView		mSkin0, mSkin1, mSkin2;
	private TextView				mResponse;

	public DiagnosisSkinQuestion(Context context) {
		super(context);
	}

	public DiagnosisSkinQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisSkinQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSkin0 = (CircularImageView) findViewById(R.id.skin0);
		mSkin1 = (CircularImageView) findViewById(R.id.skin1);
		mSkin2 = (CircularImageView) findViewById(R.id.skin2);

		mSkin0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The colour is set only on the chosen image; the other images get a width of
				// zero, so their colour never needs resetting.
				mSkin0.setBorderColor(BORDER_COLOR);
				mSkin0.setBorderWidth(10);
				mSkin1.setBorderWidth(0);
				mSkin2.setBorderWidth(0);
				
				mProfile.setCurrentSkinHappiness(SkinHappiness.GOOD);
				mActivity.setDownButtonEnabled(true);
				// All three choices reuse the same response view, changing only its text.
				mResponse.setVisibility(View.VISIBLE);
				mResponse.setText(R.string.diagnosis_skin_response1);
				mActivity.scrollToBottom();
			}
		});

		mSkin1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSkin1.setBorderColor(BORDER_COLOR);
				mSkin1.setBorderWidth(10);
				mSkin0.setBorderWidth(0);
				mSkin2.setBorderWidth(0);
				mActivity.setDownButtonEnabled(true);
				
				mProfile.setCurrentSkinHappiness(SkinHappiness.NEUTRAL);
				mResponse.setVisibility(View.VISIBLE);
				mResponse.setText(R.string.diagnosis_skin_response2);
				mActivity.scrollToBottom();
			}
		});
		mSkin2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSkin2.setBorderColor(BORDER_COLOR);
				mSkin2.setBorderWidth(10);
				mSkin0.setBorderWidth(0);
				mSkin1.setBorderWidth(0);
				mActivity.setDownButtonEnabled(true);
				
				mProfile.setCurrentSkinHappiness(SkinHappiness.BAD);
				mResponse.setVisibility(View.VISIBLE);
				mResponse.setText(R.string.diagnosis_skin_response3);
				mActivity.scrollToBottom();
			}
		});
	}

	/**
	 * mQuestion and mResponse are also found here, because onFinishInflate does not look them up.
	 */
	public void setMaxWidth(int mMaxWidth) {
		mQuestion = (TextView) findViewById(R.id.question);
		mQuestion.setMaxWidth(mMaxWidth);
		
		mResponse = (TextView) findViewById(R.id.response);
		mResponse.setMaxWidth(mMaxWidth);
		
	}
}
