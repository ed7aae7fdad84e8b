/*
 * Binds a figures card that asks a question and reveals its answer. setItem fills the upper-cased
 * question, the answer and the response text. A tap on the more button fades the answer in and the
 * button out, then runs animateFold from BaseExpandableHolder.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.Figures;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.FiguresWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

import java.util.Locale;

public class FiguresViewHolder extends BaseExpandableHolder implements View.OnClickListener {

    /**
     * Fade length in milliseconds.
     */
    private static final Long ANIM_DURATION = 400L;

    private Figures mFigures;

    private final TextView mQuestion;
    private final TextView mAnswer;
    private final TextView mResponse;
    private final ImageButton mExpandButton;

            public FiguresViewHolder(ViewGroup parent, View itemView, WallAdapter viewAdapter)
                    throws FoldingLayoutIdIncorrectException {
                super(parent, itemView, viewAdapter, R.id.fold_view);

                mQuestion = (TextView)itemView.findViewById(R.id.question);
                mAnswer = (TextView)itemView.findViewById(R.id.answer);
                mResponse = (TextView)itemView.findViewById(R.id.response);
                mExpandButton = (ImageButton)itemView.findViewById(R.id.morebutton);

                mExpandButton.setOnClickListener(this);
            }

    @Override
    public void setItem(WallItem item) {
        // The cast assumes a FiguresWallItem; any other item throws ClassCastException, which this
        // method does not catch.
        mFigures = ((FiguresWallItem)item).getCard();

        mAnswer.setText(mFigures.getAnswer());
        mResponse.setText(mFigures.getAnswerText());
        mQuestion.setText(mFigures.getMessage().toUpperCase(Locale.getDefault()));
    }

    /**
     * Only the more button registers this listener, and every tap runs the expand sequence
     * followed by the base holder's fold animation.
     */
    @Override
    public void onClick(View v) {
        animateExpand();
        animateFold();
    }

    /**
     * The answer is made transparent before it becomes visible, so it fades up from nothing.
     * setListener(null) clears any listener still attached to the animator that View.animate()
     * returns for the same view.
     */
    private void animateExpand() {

        mAnswer.setAlpha(0f);
        mAnswer.setVisibility(View.VISIBLE);
        mAnswer.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null);

        mExpandButton.setAlpha(1f);
        mExpandButton.setVisibility(View.VISIBLE);
        mExpandButton.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null);

        // The button is set to GONE only in the listener, after its fade-out ends, so it leaves
        // the layout once it can no longer be seen.
        mExpandButton.animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mExpandButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

        });
    }

    private void animateCollapse() {

        mExpandButton.setAlpha(0f);
        mExpandButton.setVisibility(View.VISIBLE);
        mExpandButton.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null);

        mAnswer.animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAnswer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }
}
