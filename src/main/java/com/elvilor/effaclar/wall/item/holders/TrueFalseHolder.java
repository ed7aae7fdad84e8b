/*
 * Shows a true/false question card and reveals its answer when either answer button is tapped.
 * setItem stores the item, fills in the question (upper-cased in the default locale) and the
 * response text, and resets the reveal so a recycled row starts with the buttons showing. A tap on
 * either button runs the same reveal, whichever was pressed: the divider and the matching answer
 * label fade in, the button layout fades out, then animateFold runs. setItem must run before any
 * tap, since the reveal reads the stored item.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.TrueFalseWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

import java.util.Locale;

public class TrueFalseHolder extends BaseExpandableHolder implements View.OnClickListener {

    private final TextView mQuestion;
    private final TextView mResponse;
    private final TextView mAnswerFalse;
    private final TextView mAnswerTrue;
    private final ImageButton mYesBtn;
    private final View mAnswerLayout;
    private final View mDivider;
    private final ImageButton mNoBtn;
    private TrueFalseWallItem mItem;

    /**
     * Length in milliseconds of each of the three fades, so they run in step.
     */
    private static final Long ANIM_DURATION = 400l;

    public TrueFalseHolder(ViewGroup parent, View v, WallAdapter adapter) throws FoldingLayoutIdIncorrectException {
        // The fold view's id goes to the parent constructor, which may throw
        // FoldingLayoutIdIncorrectException; this constructor passes it on.
        super(parent, v, adapter, R.id.fold_view);

        mQuestion = (TextView) v.findViewById(R.id.question);
        mResponse = (TextView) v.findViewById(R.id.response);
        mAnswerTrue = (TextView) v.findViewById(R.id.answer_true);
        mAnswerFalse = (TextView) v.findViewById(R.id.answer_false);
        mYesBtn = (ImageButton) v.findViewById(R.id.btn_yes);
        mAnswerLayout = v.findViewById(R.id.answerlayout);
        mDivider = v.findViewById(R.id.divider);
        mYesBtn.setOnClickListener(this);
        mNoBtn = (ImageButton) v.findViewById(R.id.btn_no);
        mNoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The answer fades start first, then the fold begins.
        animateExpand();
        animateFold();
    }

    private void animateExpand() {
        mDivider.setAlpha(0f);
        mDivider.setVisibility(View.VISIBLE);
        // A view's animator is reused between runs, so clearing the listener stops one left from
        // an earlier run from firing here.
        mDivider.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null);

        // The card's truth value picks the label to show, not which button was tapped.
        View visibleView = mItem.getCard().isTrue() ? mAnswerTrue : mAnswerFalse;
        visibleView.setAlpha(0f);
        visibleView.setVisibility(View.VISIBLE);
        visibleView.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null);

        // Hiding the layout once it reaches alpha 0 stops the invisible buttons from taking
        // clicks, and it keeps its space in the layout.
        mAnswerLayout.animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAnswerLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void setItem(WallItem item) {
        try {
            mItem = (TrueFalseWallItem) item;
            mQuestion.setText(mItem.getCard().getMessage().toUpperCase(Locale.getDefault()));
            mResponse.setText(mItem.getCard().getAnswerText());
            // A recycled holder may show a revealed answer: hide it and bring the buttons back.
            mAnswerTrue.setVisibility(View.INVISIBLE);
            mAnswerFalse.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
            // The reveal leaves the layout at alpha 0, so visibility alone would not show the
            // buttons again.
            mAnswerLayout.setAlpha(1f);
            mAnswerLayout.setVisibility(View.VISIBLE);
        } catch (ClassCastException cce) {
            // Any item that is not a TrueFalseWallItem fails the cast and surfaces as an
            // IllegalStateException.
            throw new IllegalStateException("Item must be QuestionWallItem type");
        }
    }
}
