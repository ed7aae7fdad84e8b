/*
 * Binds the header row that asks whether the routine was performed, with yes and no buttons.
 * setItem reads the card's routine state and shows one of three looks: answered yes, answered no,
 * or the open question chosen by the user's treatment scenario. A tap records the answer through
 * the wall item and switches the row to the answered look at once, hiding the other button and
 * disabling the tapped one. setItem must run before any tap, because both listeners and all three
 * display methods read mItem.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.RoutineHeaderWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class RoutineHeaderViewHolder extends BaseHolder {

  private final ImageButton mBtnYes;
  private final ImageButton mBtnNo;
  private final TextView mPerformedRoutineQuestion;
  private RoutineHeaderWallItem mItem;
  private final Typeface boldDin;


  public RoutineHeaderViewHolder(final ViewGroup viewGroup, final View v, final WallAdapter adapter) {
    super(viewGroup, v, adapter);
    mBtnYes = (ImageButton) itemView.findViewById(R.id.btn_yes);

    mPerformedRoutineQuestion = (TextView) itemView.findViewById(R.id.performed_routine_question);
    mBtnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The answer is recorded with the view's context, and this row is then updated directly
        // instead of waiting for a rebind.
        mItem.setRoutineState(v.getContext(), HalfDay.RoutineState.YES);
        setCardYes();
      }
    });

    mBtnNo = (ImageButton) itemView.findViewById(R.id.btn_no);
    mBtnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mItem.setRoutineState(v.getContext(), HalfDay.RoutineState.NO);
        setCardNo();
      }
    });
    boldDin = Typeface.createFromAsset(itemView.getContext().getAssets(), "DIN-BoldAlternate.otf");
  }

  /**
   * For a yes answer, only the yes button stays visible, with its answered image and the card's
   * yes text. It is no longer clickable, so the answer cannot be given twice from this row.
   */
  private void setCardYes(){
    mBtnYes.setImageResource(R.drawable.new_header_yes);
    mPerformedRoutineQuestion.setText(mItem.getCard().getYesText());
    mBtnYes.setVisibility(View.VISIBLE);
    mBtnNo.setVisibility(View.GONE);
    mBtnYes.setClickable(false);
}

  /**
   * This mirrors setCardYes for a no answer, using the no button, image and text.
   */
  private void setCardNo(){
    mBtnNo.setImageResource(R.drawable.new_header_no);
    mPerformedRoutineQuestion.setText(mItem.getCard().getNoText());
    mBtnNo.setVisibility(View.VISIBLE);
    mBtnYes.setVisibility(View.GONE);
    mBtnNo.setClickable(false);
  }

  /**
   * The text depends on the scenario; any value outside the three cases leaves the previous text.
   * Both buttons are made visible and clickable again, with their unanswered images, because this
   * holder may have been bound to an answered row before.
   */
  private void setCardNotSet(){
    Profile p = Profile.getProfile(itemView.getContext());

    // The scenario comes from the card together with the stored profile.
    DermatologistMedicine scenario = mItem.getCard().getDermatologistMedicine(p);
    switch (scenario) {
      case ANTIBIOTIC:
      mPerformedRoutineQuestion.setText(R.string.antibiotic);
      break;

      case CREME:
      mPerformedRoutineQuestion.setText(R.string.creme);
      break;

      case BOTH:
      mPerformedRoutineQuestion.setText(R.string.both);
      break;

    }
    mBtnYes.setImageResource(R.drawable.routin_check_green);
    mBtnNo.setImageResource(R.drawable.routine_check_no);
    mBtnNo.setVisibility(View.VISIBLE);
    mBtnYes.setVisibility(View.VISIBLE);
    mBtnYes.setClickable(true);
    mBtnNo.setClickable(true);

  }
  @Override
  public void setItem(WallItem item) {
    // Any state other than YES or NO, including an unanswered one, shows the open question.
    try {
      mItem = (RoutineHeaderWallItem) item;
      if (mItem.getCard().getRoutineState() == HalfDay.RoutineState.YES) {
        setCardYes();
      } else if (mItem.getCard().getRoutineState() == HalfDay.RoutineState.NO) {
        setCardNo();
      } else {
        setCardNotSet();
      }
    }
    catch (ClassCastException e) {
      // A wrong item type is reported as an IllegalStateException with its own message instead of
      // the raw cast failure.
      throw new IllegalStateException("Item must be RoutineHeaderWallItem type");
    }
  }

}
