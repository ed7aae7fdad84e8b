/*
 * Binds an acne-understanding card into a foldable wall cell: the title goes uppercase into the
 * folded text and the message into the expanded text. A click on the expand or collapse button
 * animates the expand button and then triggers the fold animation inherited from
 * BaseExpandableHolder, whose listener reports each finished fold to the adapter.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.AcneUnderstandingWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

import java.util.Locale;

public class AcneUnderstandingHolder extends BaseExpandableHolder implements View.OnClickListener {

    private static final Long ANIM_DURATION = 400L;

    private ImageButton mExpandButton;
    private ImageButton mCollapseButton;
    private TextView mExpandedText;
    private TextView mUnexpandedText;

    public AcneUnderstandingHolder(ViewGroup parent, View itemView, WallAdapter adapter)
            throws BaseExpandableHolder.FoldingLayoutIdIncorrectException {
        super(parent, itemView, adapter, R.id.fold_view);

        // Both buttons use this holder as their click listener, so onClick must tell them apart by
        // view id.
        mExpandButton = (ImageButton) itemView.findViewById(R.id.more_button);
        mExpandButton.setOnClickListener(this);
        mCollapseButton = (ImageButton) itemView.findViewById(R.id.collapseButton);
        mCollapseButton.setOnClickListener(this);
        mExpandedText = (TextView) itemView.findViewById(R.id.expanded_text);
        mUnexpandedText = (TextView) itemView.findViewById(R.id.unexpanded_text);
    }

    public void setItem(WallItem item) {
        // No try block surrounds this cast, so binding any other item type throws
        // ClassCastException.
        AcneUnderstandingWallItem wallItem = (AcneUnderstandingWallItem) item;

        // Uppercasing uses the device's default locale, so the result depends on the user's
        // language setting.
        mUnexpandedText.setText(wallItem.getCard().getTitle().toUpperCase(Locale.getDefault()));

        mExpandedText.setText(wallItem.getCard().getMessage());
    }

    @Override
    public void onClick(View view) {
        // Any click not from the collapse button, including one from the expand button, counts as
        // an expand; both paths end in the same animateFold call.
        if (view.getId() == mCollapseButton.getId()) {
            animateCollapse();
        } else {
            animateExpand();
        }
        animateFold();
    }

    private void animateExpand() {
        // Fades the expand button out over 400 ms and hides it at the end, so the invisible button
        // no longer takes clicks.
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

        // Alpha is reset to 0 before the button is shown, so the fade-in starts from transparent.
        // setListener(null) removes the hiding listener that animateExpand left on this button's
        // animator; otherwise that listener would hide the button again when this fade ends.
        mExpandButton.setAlpha(0);
        mExpandButton.setVisibility(View.VISIBLE);
        mExpandButton.animate().alpha(1).setDuration(ANIM_DURATION).setListener(null);

    }
}
