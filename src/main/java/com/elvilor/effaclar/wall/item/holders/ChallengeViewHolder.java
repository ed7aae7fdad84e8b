/*
 * Binds a challenge card on the wall, which has a front face asking yes or no and a back face
 * showing the chosen answer. setItem stores the card in mChallengeCard and fills the title,
 * challenge text and date. It then picks one of three states from the card's routine state, hiding
 * the front without animation when an answer already exists. The yes and no buttons write the
 * answer into that same card, flip the front to the back through animateToAnswered, and save the
 * historic cards through CardsSingleton. setItem must run before either button is tapped, because
 * both click handlers read mChallengeCard.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.Challenge;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;

public class ChallengeViewHolder extends BaseHolder {

    private final View mFront;
    private final View mBack;
    private final ImageButton mBtnYes;
    private final ImageButton mBtnNo;
    private final TextView mDayNo;
    private final TextView mTitleFront;
    private final TextView mTitleBack;
    private final TextView mPerformedRoutineQuestion;
    private final TextView mChallengeTextRight;
    private final TextView mChallengeCompleteText;
    private final ImageButton mChallengeCompleteImage;

    /**
     * Card last bound by setItem; both click handlers write the user's answer into this object
     * before asking CardsSingleton to save.
     */
    private Challenge mChallengeCard;
    private final Typeface boldDin;

            public ChallengeViewHolder(ViewGroup parent, View v, WallAdapter viewAdapter) {
                super(parent, v, viewAdapter);

                mFront = itemView.findViewById(R.id.front);
                mBack = itemView.findViewById(R.id.back);

                mBtnYes = (ImageButton)itemView.findViewById(R.id.btn_yes);
                mTitleFront = (TextView)itemView.findViewById(R.id.title_front);

                mTitleBack = (TextView)itemView.findViewById(R.id.title_back);

                mPerformedRoutineQuestion = (TextView)itemView.findViewById(R.id.performed_routine_question);
                mChallengeTextRight = (TextView)itemView.findViewById(R.id.challenge_text_right);

                mChallengeCompleteText = (TextView)itemView.findViewById(R.id.challenge_complete_text);
                mChallengeCompleteImage = (ImageButton)itemView.findViewById(R.id.challenge_complete_image);

                // Recording YES sets the state on the card before the save call, so the save runs
                // after the answer is recorded; the face flips with animation because the user is
                // watching the change.
                mBtnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mChallengeCard.setIsCompleted(HalfDay.RoutineState.YES);
                        setCardYes(true);
                        CardsSingleton.getInstance().saveHistoricCards(itemView.getContext());
                    }
                });

                mBtnNo = (ImageButton)itemView.findViewById(R.id.btn_no);
                mDayNo = (TextView)itemView.findViewById(R.id.day_no);
                // Same sequence as the yes button, recording NO and flipping to the back with the
                // no text.
                mBtnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mChallengeCard.setIsCompleted(HalfDay.RoutineState.NO);
                        setCardNo(true);
                        CardsSingleton.getInstance().saveHistoricCards(itemView.getContext());
                    }
                });
                boldDin = Typeface.createFromAsset(itemView.getContext().getAssets(), "DIN-BoldAlternate.otf");

            }

            /**
             * Starts both inflated flip animators together, the front turning out and the back
             * turning in, so the two faces swap as one motion. Fresh animator sets are loaded from
             * resources on every call rather than kept between calls.
             */
            private void animateToAnswered() {


                AnimatorSet rightOut = (AnimatorSet) AnimatorInflater.loadAnimator(itemView.getContext(), R.animator.card_flip_right_out);
                AnimatorSet rightIn = (AnimatorSet) AnimatorInflater.loadAnimator(itemView.getContext(), R.animator.card_flip_right_in);
                rightOut.setTarget(mFront);
                rightIn.setTarget(mBack);
                rightOut.start();
                rightIn.start();

            }

            /**
             * Serves two callers. The click path passes true and gets the flip; setItem passes
             * false for a card already answered, and the front is simply removed with GONE so a
             * rebound row shows the answer at once.
             */
            private void setCardYes(boolean animate) {
                mPerformedRoutineQuestion.setText(mChallengeCard.getYesText());
                mChallengeCompleteText.setText(mChallengeCard.getYesText());
                mChallengeCompleteImage.setImageResource(R.drawable.routine_checked);
                if(animate)
                    animateToAnswered();
                else
                    mFront.setVisibility(View.GONE);
            }

            /**
             * Mirror of setCardYes, using the no text and the unchecked image.
             */
            private void setCardNo(boolean animate) {
                mPerformedRoutineQuestion.setText(mChallengeCard.getNoText());
                mChallengeCompleteText.setText(mChallengeCard.getNoText());
                mChallengeCompleteImage.setImageResource(R.drawable.routine_not_checked);
                if (animate)
                    animateToAnswered();
                else
                    mFront.setVisibility(View.GONE);

            }

            /**
             * An unanswered card shows the challenge text in place of an answer, on the front with
             * both buttons enabled, as this holder may have shown an answered card before.
             */
            private void setCardNotSet() {
                mPerformedRoutineQuestion.setText(mChallengeCard.getChallengeText());
                mFront.setVisibility(View.VISIBLE);
                mFront.setAlpha(1);
                mFront.setRotationY(0);
                mBtnYes.setEnabled(true);
                mBtnNo.setEnabled(true);

            }

    @Override
    public void setItem(WallItem item) {
        try {
            mChallengeCard = (Challenge)item.getCard();

            mChallengeTextRight.setText(mChallengeCard.getChallengeText());
            // The front title is the card type's localised title, looked up through CardsSingleton
            // and upper-cased with the default locale.
            mTitleFront.setText(CardsSingleton.getInstance().getCardType(mChallengeCard.getCardType()).getLocalisedTitle().toUpperCase());
            String time = DateUtils.dateStringFromHalfDayIndex(itemView.getContext(), mChallengeCard.getHalfDayNo());
            mDayNo.setText(time);

            // Answered cards lock both buttons so the answer can't be changed on a rebound row.
            // Every other state, including an unset one, goes to setCardNotSet, which re-enables
            // them.
            if(mChallengeCard.getChallengeState() == HalfDay.RoutineState.YES) {
                setCardYes(false);
                mBtnYes.setEnabled(false);
                mBtnNo.setEnabled(false);

            } else if(mChallengeCard.getChallengeState() == HalfDay.RoutineState.NO) {
                setCardNo(false);
                mBtnYes.setEnabled(false);
                mBtnNo.setEnabled(false);
            } else
                setCardNotSet();

        }
        catch(ClassCastException e) {
            // An item whose card is not a Challenge surfaces as IllegalStateException instead of
            // the raw ClassCastException.
            throw new IllegalStateException("Item must be ChallengeViewType type");
        }
    }
}
