/*
 * Binds an advice card into a foldable wall cell that has a single expand button and no collapse
 * path. Binding puts the message in the folded text and the expanded text into two text views. A
 * click fades out the button and the folded text, fades in the second expanded text, then starts
 * the inherited fold animation.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.AdviceWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class AdviceViewHolder extends BaseExpandableHolder implements View.OnClickListener {

    private static final Long ANIM_DURATION = 400L;
    private final TextView unexpandedText;
    private final TextView expandedText;
    private AdviceWallItem mItem;
    private final TextView expandedText2;
    private ImageButton mExpandButton;

    public AdviceViewHolder(ViewGroup parent, View itemView, WallAdapter adapter)
            throws BaseExpandableHolder.FoldingLayoutIdIncorrectException {
        super(parent, itemView, adapter, R.id.fold_view);
        unexpandedText = (TextView) itemView.findViewById(R.id.unexpanded_text);
        expandedText = (TextView) itemView.findViewById(R.id.expanded_text);
        expandedText2 = (TextView) itemView.findViewById(R.id.expanded_text2);
        mExpandButton = (ImageButton) itemView.findViewById(R.id.more_button);
        mExpandButton.setOnClickListener(this);
    }

    @Override
    public void setItem(WallItem item) {
        // A wrong item type is rethrown as IllegalStateException, so the failure surfaces as a
        // binding state error rather than a cast error.
        try {
            mItem = (AdviceWallItem) item;
            unexpandedText.setText(mItem.getCard().getMessage());
            expandedText.setText(mItem.getCard().getExpandedText());
            // Both expanded views receive the same text; expandedText2 is the one that
            // animateExpand fades in.
            expandedText2.setText(mItem.getCard().getExpandedText());
        } catch (ClassCastException e) {
            throw new IllegalStateException("Item must be ArticleWallItem type");
        }
    }

    @Override
    public void onClick(View view) {
        // Every click expands, since the button is the only view with this listener and it becomes
        // invisible once faded out.
        animateExpand();
        animateFold();
    }

    private void animateExpand() {
        mExpandButton.animate().alpha(0).setDuration(ANIM_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mExpandButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The folded text fades out and is hidden in the same way, so the folded and expanded
        // texts are not left showing together.
        unexpandedText.animate().alpha(0).setDuration(ANIM_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                unexpandedText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Makes the second expanded text visible but transparent, then fades it in; the null
        // listener clears any listener left on this view's animator so that it cannot fire when
        // the fade ends.
        expandedText2.setAlpha(0);
        expandedText2.setVisibility(View.VISIBLE);
        expandedText2.animate().alpha(1).setDuration(ANIM_DURATION).setListener(null);

    }
}
