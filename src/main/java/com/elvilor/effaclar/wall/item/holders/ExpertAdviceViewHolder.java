/*
 * Binds an expert-advice card whose quote is always shown, while the title and a divider are faded
 * in or out by two buttons. Each click chooses the expand or collapse fade by the clicked view's
 * id, then hands over to animateFold from BaseExpandableHolder. setItem fills the quote, the title
 * and the expanded response from the bound ExpertAdviceItem.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.ExpertAdviceItem;
import com.elvilor.effaclar.wall.item.WallItem;

import java.util.Locale;

public class ExpertAdviceViewHolder extends BaseExpandableHolder implements View.OnClickListener {

    private ExpertAdviceItem mItem;
    private Context mContext;
    private View mMainLayout;
    private View mHiddenLayout;
    private TextView mQuote;
    private TextView mTitleView;
    private TextView mResponse;
    private ImageButton mExpandButton;
    private View mDivider;
    private ImageButton mCollapseButton;
    /**
     * Fade length in milliseconds, shared by every alpha animation in this holder.
     */
    private static final Long ANIM_DURATION = 400L;

            public ExpertAdviceViewHolder(ViewGroup parent, View itemView, WallAdapter viewAdapter)
                    throws FoldingLayoutIdIncorrectException {

                // R.id.fold_view is passed to BaseExpandableHolder, and a
                // FoldingLayoutIdIncorrectException from that constructor propagates to the
                // caller.
                super(parent, itemView, viewAdapter, R.id.fold_view);

                mContext = viewAdapter.getContext();

                mMainLayout = itemView.findViewById(R.id.mainLayout);
                mHiddenLayout = itemView.findViewById(R.id.hiddenLayout);
                mQuote = (TextView)itemView.findViewById(R.id.quote);
                mTitleView = (TextView)itemView.findViewById(R.id.header);
                mResponse = (TextView)itemView.findViewById(R.id.response);
                mExpandButton = (ImageButton)itemView.findViewById(R.id.morebutton);
                mDivider = itemView.findViewById(R.id.divider);

                mCollapseButton = (ImageButton)itemView.findViewById(R.id.collapseButton);

                mExpandButton.setOnClickListener(this);
                mCollapseButton.setOnClickListener(this);

            }

            /**
             * Both buttons route here. The collapse button runs the fade-out and any other clicked
             * view, in practice the expand button, runs the fade-in; in both cases animateFold
             * runs afterwards.
             */
            @Override
            public void onClick(View view) {

                if(view.getId() == R.id.collapseButton) {
                    animateCollapse();
                }
                else
                    animateExpand();

                animateFold();

            }

            /**
             * Each view is made transparent before it is made visible, so it fades up from nothing
             * instead of flashing at full opacity. Passing null to setListener matters because
             * View.animate() returns the same animator for a view each time. Without it, the
             * hiding listener left by animateCollapse would make the view invisible again when the
             * fade-in ends.
             */
            private void animateExpand() {

                mDivider.setAlpha(0f);
                mDivider.setVisibility(View.VISIBLE);
                mDivider.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null);

                mTitleView.setAlpha(0f);
                mTitleView.setVisibility(View.VISIBLE);
                mTitleView.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null);

                // The expand button is removed with GONE only when its fade-out finishes, so it
                // stays in the layout while it fades.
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

            /**
             * Reverse of animateExpand. The expand button fades back in, while the divider and
             * title fade out and end as INVISIBLE rather than GONE, so they keep their space in
             * the layout.
             */
            private void animateCollapse() {

                mExpandButton.setAlpha(0f);
                mExpandButton.setVisibility(View.VISIBLE);
                mExpandButton.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null);

                mDivider.animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mDivider.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                mTitleView.animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mTitleView.setVisibility(View.INVISIBLE);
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
            mItem = (ExpertAdviceItem) item;

            // The quote is upper-cased with the device's default locale; the title and the
            // response are shown as given.
            mQuote.setText(mItem.getCard().getMessage().toUpperCase(Locale.getDefault()));
            mTitleView.setText(mItem.getCard().getTitle());
            mResponse.setText(mItem.getCard().getExpandedText());



        } catch (ClassCastException e) {
            // A wrong item type surfaces as IllegalStateException.
            throw new IllegalStateException("Item must be ExpertAdviceItem type");
        }
    }
}
