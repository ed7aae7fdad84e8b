/*
 * Binds an encouragement card. The latest score is shown as a whole percent in its own view and is
 * also substituted into the message text, with the date derived from the card's half-day index.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.EncouragementType;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;

public class EncouragementTypeViewHolder extends BaseHolder {

    private final TextView percent;
    private final Profile profile;
    private final TextView mainText;
    private final TextView mDayNo;

    public EncouragementTypeViewHolder(ViewGroup parent, View itemView, WallAdapter viewAdapter) {
        super(parent, itemView, viewAdapter);

        percent = (TextView)itemView.findViewById(R.id.percent);
        mainText = (TextView)itemView.findViewById(R.id.text);
        profile = Profile.getProfile(itemView.getContext());
        mDayNo = (TextView)itemView.findViewById(R.id.day_no);

    }

    @Override
    public void setItem(WallItem item) {
        EncouragementType encouragementType = (EncouragementType) item.getCard();
        // The int cast truncates rather than rounds, so a score of 72.9 becomes "72%".
        String perStr = (int) encouragementType.getLatestScore() + "%";
        // Replaces each bracketed one- or two-digit placeholder, written as "[45%]" or "[45]%",
        // with the computed percent. "You scored [45%]" with a score of 72.9 becomes "You scored
        // 72%".
        mainText.setText(encouragementType.getMessage().replaceAll("\\[([0-9]{1,2}%)\\]|\\[([0-9]{1,2})\\]%", perStr));

        percent.setText(perStr);
        String time = DateUtils.dateStringFromHalfDayIndex(itemView.getContext(), encouragementType.getHalfDayNo());

        mDayNo.setText(time);
    }
}
