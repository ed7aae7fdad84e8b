/*
 * Binds a true-or-false card to a wall row whose two answer buttons open a pull-up panel showing
 * the card's answer and main text. Either button runs onClick, which scrolls the list so the row
 * sits at the top and slides the row's content, new marker and buttons off to the left. When the
 * content slide ends, the panel opens, and the panel's close button reverses all of this. setItem
 * caches the card, fills in the title and message, and picks the background from row parity and
 * the card's gen value.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.fragment.ExtraInfoFragment;
import com.elvilor.effaclar.gson.TrueOrFalse;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.TrueFalseWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class NewTrueFalseHolder extends BaseHolder implements View.OnClickListener {

    private final RecyclerView recyclerView;
    private final View content;
    private final TextView message;
    private final TextView title;
    private final View trueButt;


    private static final Long ANIM_DURATION = 400L;
    private View mAnswerLayout;


    private final ImageView background;

    private final View falseButt;
    private final View newView;

    private TrueFalseWallItem mItem;
    private TrueOrFalse card;
    private TextView mQuestion;
    private TextView mAnswerTrue;
    private TextView mAnswerFalse;


    private View mDivider;


    private ImageButton mNoBtn;
    private TextView mResponse;
    private ImageButton mYesBtn;
    int position;

    public NewTrueFalseHolder(ViewGroup viewGroup, View v, WallAdapter wallAdapter) {
        super(viewGroup, v, wallAdapter);

        // The parent must be a RecyclerView with a LinearLayoutManager, since the constructor and
        // onClick cast to both.
        recyclerView = (RecyclerView) viewGroup;
        content = itemView.findViewById(R.id.content);
        message = (TextView) itemView.findViewById(R.id.message);
        title = (TextView) itemView.findViewById(R.id.title);
        trueButt = itemView.findViewById(R.id.answer_1);
        falseButt = itemView.findViewById(R.id.answer_2);
        // Both buttons share this holder as their listener, so true and false take the same path.
        trueButt.setOnClickListener(this);
        falseButt.setOnClickListener(this);
        newView = itemView.findViewById(R.id.left_star);



        background = (ImageView) itemView.findViewById(R.id.background);
    }

    /**
     * Returns this so calls can be chained.
     */
    public NewTrueFalseHolder setBackground(int drawableId) {
        background.setImageResource(drawableId);
        return this;
    }

    public AnimatorListenerAdapter getListenerForPopup(final TabbedMainTabbedActivity activity) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // card is read when the slide ends, so it is the card from the latest setItem.
                final ExtraInfoFragment extraInfoFragment = activity.getPullUpFragment();
                extraInfoFragment.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        extraInfoFragment.getView().animate().setDuration(600).translationY(extraInfoFragment.getView().getHeight()).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                extraInfoFragment.getView().setVisibility(View.INVISIBLE);

                                // Each translationX(0) reverses the matching slide in onClick.
                                // setListener(null) clears the popup listener that the content's
                                // animator would otherwise keep and run again.
                                content.animate().setDuration(500).translationX(0).setListener(null);
                                trueButt.animate().setDuration(500).translationX(0).setListener(null);
                                falseButt.animate().setDuration(500).translationX(0).setListener(null);
                                newView.animate().setDuration(500).translationX(0).setListener(null);
                            }
                        });
                    }
                });

                extraInfoFragment.setText(card.getAnswer(), card.getMainText());
                extraInfoFragment.getView().setVisibility(View.VISIBLE);
                // The panel starts one full height below its resting position and rises to 0 over
                // 600 ms.
                extraInfoFragment.getView().setTranslationY(extraInfoFragment.getView().getHeight());
                extraInfoFragment.getView().animate().setDuration(600).translationY(0).setListener(null);

            }
        };
    }

    @Override
    public void onClick(View v) {
        // The view's context must be a TabbedMainTabbedActivity, which supplies the pull-up
        // fragment.
        final TabbedMainTabbedActivity activity = (TabbedMainTabbedActivity) v.getContext();

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Offset 0 puts the top of this row at the top of the list before the slide starts.
        linearLayoutManager.scrollToPositionWithOffset(getAdapterPosition(),0);

        // Only the content animation carries the popup listener, so the panel opens once even
        // though four views slide. Each view moves left by the content's width.
        content.animate().setDuration(500).translationX(-content.getWidth()).setListener(getListenerForPopup(activity));
        newView.animate().setDuration(500).translationX(-content.getWidth());
        trueButt.animate().setDuration(500).translationX(-content.getWidth());
        falseButt.animate().setDuration(500).translationX(-content.getWidth());
    }

    @Override
    public void setItem(WallItem item) {
        try {
            card = (TrueOrFalse) item.getCard();

            title.setText(item.getCard().getCardTitle());
            title.requestLayout();
            message.setText(item.getCard().getMessage());

            // Parity is one-based. Adapter positions 0, 2 and 4 become odd and get routinefemale
            // when gen is "F", or vraioufaux otherwise; positions 1 and 3 become even and get
            // degrade.
            position = getActualAdapterPosition();
            position++;

            if (position%2!=0) {
                if (item.getCard().getGen().equals("F")) {
                    background.setImageResource(R.drawable.routinefemale);
                } else {
                    background.setImageResource(R.drawable.vraioufaux);
                }
            } else{
                background.setImageResource(R.drawable.degrade);
            }

            if (card.isCardNew()) {
                newView.setVisibility(View.VISIBLE);
            } else {
                newView.setVisibility(View.INVISIBLE);
            }
        } catch (ClassCastException e){
            throw new IllegalStateException("Item must be QuestionWallItem type");
        }
    }
}
