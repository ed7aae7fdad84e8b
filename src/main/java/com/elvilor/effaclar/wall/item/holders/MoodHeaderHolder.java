/*
 * Binds a mood-question card to a wall row and lets the user answer it by tapping one of three
 * faces. setItem stores the card, fills in the message and date, then either shows the face picker
 * (when the profile has no latest skin happiness) or fills the response from the stored value. A
 * face click fills the response from the card, saves the matching SkinHappiness to the profile,
 * flips the picker out and the response panel in, and then shrinks the row. setItem must run
 * before any click, because the click handlers read mCard.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.MoodHeader;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.model.profile.SkinHappiness;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;

public class MoodHeaderHolder extends BaseHolder {
    private final TextView mDayNo;
    private final TextView mResponse;
    private final View smileyWrapper;
    private final View mResponseWrapper;
    private final ImageView mHappy;
    private final ImageView mSad;
    private final ImageView mStandard;
    /**
     * Card bound by the latest setItem; setAnswerText reads its three answer texts.
     */
    private MoodHeader mCard;
    private final Typeface boldDin;

    private TextView mText;
    private final ImageView mAnswerImage;

    public MoodHeaderHolder(ViewGroup viewGroup, View itemView, WallAdapter adapter) {
        super(viewGroup, itemView, adapter);

        boldDin = Typeface.createFromAsset(itemView.getContext().getAssets(), "DIN-BoldAlternate.otf");
        mText = (TextView) itemView.findViewById(R.id.text);
        mDayNo = (TextView) itemView.findViewById(R.id.day_no);
        mResponse = (TextView) itemView.findViewById(R.id.response);
        mAnswerImage = (ImageView) itemView.findViewById(R.id.answer_image);
        mHappy = (ImageView) itemView.findViewById(R.id.happy);
        smileyWrapper = itemView.findViewById(R.id.smiley_wrapper);
        mResponseWrapper = itemView.findViewById(R.id.response_wrapper);
        // Each face sets an answer number and a SkinHappiness together: happy is 3 with GOOD,
        // standard is 2 with NEUTRAL, and sad is 1 with BAD. setItem uses the same pairs in
        // reverse when it restores a saved answer.
        mHappy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text and image are set before the flip, so the response panel is already
                // filled when it turns into view.
                setAnswerText(3);
                setCurrentSkinHappiness(SkinHappiness.GOOD);
                animateToAnswered();
            }
        });
        mSad = (ImageView) itemView.findViewById(R.id.sad);
        mSad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAnswerText(1);
                setCurrentSkinHappiness(SkinHappiness.BAD);
                animateToAnswered();
            }
        });
        mStandard = (ImageView) itemView.findViewById(R.id.standard);
        mStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAnswerText(2);
                setCurrentSkinHappiness(SkinHappiness.NEUTRAL);
                animateToAnswered();
            }
        });
    }

    /**
     * Loads the profile, records the choice and saves it at once, so the answer is kept in the
     * stored profile and not only in this view.
     */
    private void setCurrentSkinHappiness(SkinHappiness happiness) {
        Profile profile = Profile.getProfile(itemView.getContext());
        profile.setCurrentSkinHappiness(happiness);
        profile.save(itemView.getContext());
    }

    /**
     * Runs two inflated flip animators at the same time: one turns the face picker out and the
     * other turns the response panel in. The row starts to shrink only when the flip-in ends,
     * because the heights are read from the views as they are laid out at that moment.
     */
    private void animateToAnswered() {
        AnimatorSet setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(itemView.getContext(),
                R.animator.card_flip_right_out);
        AnimatorSet setRightIn = (AnimatorSet) AnimatorInflater.loadAnimator(itemView.getContext(),
                R.animator.card_flip_right_in);
        setRightIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The row loses the height the picker has over the response panel. Example: a 300
                // px picker, a 120 px response and a 500 px row give newHeight 180, so the row
                // goes from 500 to 320 px and passes 410 px at interpolatedTime 0.5.
                final int newHeight = smileyWrapper.getHeight() - mResponseWrapper.getHeight();
                final int originalHeight = itemView.getHeight();

                // When the response panel is as tall as the picker or taller, the row keeps its
                // height.
                if (newHeight > 0) {

                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                            // The height is recomputed from the captured originalHeight on every
                            // frame, not from the current height. This keeps the shrink linear in
                            // interpolatedTime and ends it exactly at originalHeight minus
                            // newHeight.
                            layoutParams.height = originalHeight - (int) (newHeight * interpolatedTime);
                            itemView.setLayoutParams(layoutParams);
                        }
                    };

                    a.setDuration(600);
                    itemView.startAnimation(a);
                }
            }
        });
        // The targets are set after the listener is added and before start, so both halves animate
        // together on their own wrappers.
        setRightOut.setTarget(smileyWrapper);
        setRightIn.setTarget(mResponseWrapper);
        setRightOut.start();
        setRightIn.start();
    }

    /**
     * Maps answer numbers 1 to 3 onto the card's answer texts and response images. Any other
     * number returns early and leaves both views as they were.
     */
    private void setAnswerText(int answerNo) {
        String answer = "";
        switch (answerNo) {
            case 1:
                answer = mCard.getAnswer1();
                mAnswerImage.setImageResource(R.drawable.skin_happiness2);
                break;
            case 2:
                answer = mCard.getAnswer2();
                mAnswerImage.setImageResource(R.drawable.skin_happiness1);
                break;
            case 3:
                answer = mCard.getAnswer3();
                mAnswerImage.setImageResource(R.drawable.skin_happiness0);
                break;
            default:
                return;
        }
        mResponse.setText(answer);
    }

    @Override
    public void setItem(WallItem item) {
        mCard = (MoodHeader) item.getCard();
        mText.setText(mCard.getMessage());

        String date = DateUtils.dateStringFromHalfDayIndex(itemView.getContext(), mCard.getHalfDayNo());
        mDayNo.setText(date);

        // Check Profile to see if user has answered today
        smileyWrapper.setVisibility(View.GONE);
        // Because the picker is hidden first, a recycled row shows it again only when no answer is
        // found below.
        Profile profile = Profile.getProfile(itemView.getContext());

        SkinHappiness lastHappiness = profile.getLatestSkinHappiness();
        if (lastHappiness == null) {
            smileyWrapper.setVisibility(View.VISIBLE);
        } else {
            // A known value fills the response from the card and leaves the picker hidden; the
            // default branch shows the picker for any other enum constant.
            switch (lastHappiness) {
                case NEUTRAL:
                    setAnswerText(2);
                    break;
                case GOOD:
                    setAnswerText(3);
                    break;
                case BAD:
                    setAnswerText(1);
                    break;
                default:
                    smileyWrapper.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
