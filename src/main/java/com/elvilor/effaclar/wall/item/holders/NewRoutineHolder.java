/*
 * Binds a routine card to a right-side wall row and opens a pull-up panel listing the routine's
 * stages. setItem fills in the title and message, picks a background from the row position and the
 * profile gender, and shows or hides the new marker. getListenerForPopup returns a listener that
 * slides the routine panel up once the row's slide-out ends. It also wires the panel's close
 * button to slide the panel down and bring the row parts back.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.fragment.RoutineExtraInfoFragment;
import com.elvilor.effaclar.gson.Routine;
import com.elvilor.effaclar.model.profile.Gender;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;

public class NewRoutineHolder extends NewWallItemSimpleHolder {
    private Routine routineCard;
    int position;
    public NewRoutineHolder(ViewGroup recyclerView, View itemView, WallAdapter wallAdapter) {
        super(recyclerView, itemView, wallAdapter);
        setSide(Side.RIGHT);
    }

    @Override
    public void setItem(WallItem item) {
        routineCard = (Routine) item.getCard();
        getTitleView().setText(routineCard.getCardTitle());
        getTitleView().requestLayout();
        // The message shown is the first stage's, so the card needs at least one stage or get(0)
        // throws.
        getMessage().setText(routineCard.getStages().get(0).getMessage());

        Profile profile = Profile.getProfile(itemView.getContext());
        Gender gender = profile.getGender();

        // The position is made one-based before the parity test. Example: adapter position 0
        // becomes 1, which is odd, so a gender image is used; position 1 becomes 2, which is even,
        // so degrade is used. Any gender other than MALE, null included, gets the female image.
        position = getActualAdapterPosition();
        position++;

        if (position%2!=0) {
            if (gender == Gender.MALE) {
                setBackground(R.drawable.routine);
            } else {
                setBackground(R.drawable.routinefemale);
            }
        }else{
            setBackground(R.drawable.degrade);
        }

        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
        // between new and seen cards.
        if (routineCard.isCardNew()) {
            getNewView().setVisibility(View.VISIBLE);
        } else {
            getNewView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public AnimatorListenerAdapter getListenerForPopup(final TabbedMainTabbedActivity activity) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                final RoutineExtraInfoFragment extraInfoFragment = activity.getPullUpRoutineFragment();
                extraInfoFragment.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing slides the panel down by its own height and hides it, then
                        // brings the content, more and new-marker views back to translation 0.
                        extraInfoFragment.getView().animate().setDuration(600).translationY(extraInfoFragment.getView().getHeight()).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                extraInfoFragment.getView().setVisibility(View.INVISIBLE);

                                // setListener(null) matters because a ViewPropertyAnimator keeps
                                // its listener for later animations; without it, an earlier
                                // listener would fire again when these end.
                                getContent().animate().setDuration(500).translationX(0).setListener(null);
                                getMore().animate().setDuration(500).translationX(0).setListener(null);
                                getNewView().animate().setDuration(500).translationX(0).setListener(null);
                            }
                        });
                    }
                });

                extraInfoFragment.setStages(routineCard.getStages());
                extraInfoFragment.getView().setVisibility(View.VISIBLE);
                // The panel starts one full height below its resting place and slides up to 0, so
                // it appears to rise from the bottom.
                extraInfoFragment.getView().setTranslationY(extraInfoFragment.getView().getHeight());
                extraInfoFragment.getView().animate().setDuration(600).translationY(0).setListener(null);

            }
        };
    }

}
