/*
 * Binds an article card into a foldable wall cell with separate expand and collapse buttons. The
 * message goes uppercase into the folded text and the expanded text into the unfolded area. A
 * click fades the expand button out or back in, depending on which button was pressed, and then
 * runs the inherited fold animation.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.ArticleWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

import java.util.Locale;

public class ArticleViewHolder extends BaseExpandableHolder implements View.OnClickListener {

    private static final Long ANIM_DURATION = 400L;
    private final TextView unexpandedText;
    private final TextView expandedText;
    private ArticleWallItem mItem;
    private ImageButton mExpandButton;
    private ImageButton mCollapseButton;

    public ArticleViewHolder(ViewGroup parent, View itemView, WallAdapter adapter) throws
            FoldingLayoutIdIncorrectException {
        super(parent, itemView, adapter, R.id.fold_view);

        unexpandedText = (TextView) itemView.findViewById(R.id.unexpanded_text);
        expandedText = (TextView) itemView.findViewById(R.id.expanded_text);
        mExpandButton = (ImageButton) itemView.findViewById(R.id.more_button);
        mExpandButton.setOnClickListener(this);
        mCollapseButton = (ImageButton) itemView.findViewById(R.id.collapseButton);
        mCollapseButton.setOnClickListener(this);
    }

    @Override
    public void setItem(WallItem item) {
        // A cast failure is turned into an IllegalStateException, so binding the wrong item type
        // fails with a state error.
        try {
            mItem = (ArticleWallItem) item;
            // Uppercasing follows the default locale, so the text can differ between device
            // languages; in Turkish, for example, "i" becomes a dotted capital.
            unexpandedText.setText(mItem.getCard().getMessage().toUpperCase(Locale.getDefault()));
            expandedText.setText(mItem.getCard().getExpandedText());
        } catch (ClassCastException e) {
            throw new IllegalStateException("Item must be ArticleWallItem type");
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener. Only the collapse button takes the collapse path and
        // any other click expands; in both cases the same animateFold call follows.
        if (view.getId() == mCollapseButton.getId()) {
            animateCollapse();
        } else {
            animateExpand();
        }
        animateFold();
    }

    private void animateExpand() {
        // Fades the expand button out over 400 ms and makes it invisible at the end, so it stops
        // taking clicks while the cell is expanded.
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
    }

    private void animateCollapse() {

        // Restarts from full transparency and clears the listener that animateExpand set; if left
        // in place, that listener would hide the button again when this fade-in ends.
        mExpandButton.setAlpha(0);
        mExpandButton.setVisibility(View.VISIBLE);
        mExpandButton.animate().alpha(1).setDuration(ANIM_DURATION).setListener(null);

    }
}
