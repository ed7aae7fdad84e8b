package com.elvilor.effaclar.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvilor.effaclar.R;

/**
 * Question asking to pick an avatar among four. The avatars act as one single-choice group; the
 * chosen drawable id goes to the profile and the toolbar, and enables the down button.
 */
public class DiagnosisAvatarQuestion extends DiagnosisLinearLayoutBaseView implements View.OnClickListener {

	private static final int[]	AVATAR_VIEW_IDS		= { R.id.avatar_1, R.id.avatar_2, R.id.avatar_3, R.id.avatar_4 };
	private static final int[]	AVATAR_DRAWABLES	= { R.drawable.item_avatar_1, R.drawable.item_avatar_2, R.drawable.item_avatar_3, R.drawable.item_avatar_4 };

	private ImageView[]			mAvatars			= new ImageView[AVATAR_VIEW_IDS.length];
	private TextView			mQuestion;

	public DiagnosisAvatarQuestion(Context context) {
		super(context);
	}

	public DiagnosisAvatarQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagnosisAvatarQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < AVATAR_VIEW_IDS.length; i++) {
			mAvatars[i] = (ImageView) findViewById(AVATAR_VIEW_IDS[i]);
			mAvatars[i].setOnClickListener(this);
		}
	}

	public void setMaxWidth(int mMaxWidth) {
		mQuestion = (TextView) findViewById(R.id.question);
		mQuestion.setMaxWidth(mMaxWidth);
	}

	@Override
	public void onClick(View v) {
		int chosen = -1;
		for (int i = 0; i < mAvatars.length; i++) {
			boolean selected = v == mAvatars[i];
			mAvatars[i].setSelected(selected);
			// The avatars not chosen fade, so the choice shows whatever the drawables are.
			mAvatars[i].setAlpha(selected ? 1f : 0.4f);
			if (selected) {
				chosen = i;
			}
		}

		if (chosen < 0) {
			return;
		}

		mProfile.setAvatar(AVATAR_DRAWABLES[chosen]);
		mActivity.setAvatarToolbar(AVATAR_DRAWABLES[chosen]);
		mActivity.setDownButtonEnabled(true);
	}
}
