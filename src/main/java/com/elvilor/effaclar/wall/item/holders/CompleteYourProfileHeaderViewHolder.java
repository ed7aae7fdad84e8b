/*
 * Binds the header card that invites the user to complete a profile. setItem joins the card's
 * title and message on two lines and sets the title in a bold typeface, and tapping anywhere on
 * the row opens DiagnosisActivity.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.DiagnosisActivity;
import com.elvilor.effaclar.span.CustomTypefaceSpan;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.CompleteYourProfileWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class CompleteYourProfileHeaderViewHolder extends BaseHolder {

    private CompleteYourProfileWallItem mItem;

    private final TextView mText;
    private Typeface boldDin;

    public CompleteYourProfileHeaderViewHolder(ViewGroup parent,
                                               View itemView, WallAdapter viewAdapter) {
        super(parent, itemView, viewAdapter);

        mText = (TextView) itemView.findViewById(R.id.text);
        // The typeface is loaded from assets once per holder and reused on every bind.
        boldDin = Typeface.createFromAsset(itemView.getContext().getAssets(), "DIN-BoldAlternate.otf");
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(DiagnosisActivity.getIntent(v.getContext()));
            }
        });
    }

    @Override
    public void setItem(WallItem item) {
        mItem = (CompleteYourProfileWallItem) item;

        String titleBold = item.getCard().getTitle()+"\n";
        String finalString = titleBold+mItem.getCard().getMessage();

        Spannable sb = new SpannableString(finalString);
        // The span stops one character short of titleBold's length, which leaves the newline
        // unstyled. For example, the title "Tips" gives "Tips\n" of length 5, so the span runs
        // from 0 to 4 and covers just "Tips".
        sb.setSpan(new CustomTypefaceSpan(boldDin), 0, titleBold.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mText.setText(sb);
    }
}
