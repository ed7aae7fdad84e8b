/*
 * Binds a golden-rules card, showing a large background number derived from the card id, the card
 * type's localised title in capitals, a summary and the expanded text.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.GoldenRules;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;

public class GoldenRulesHolder extends BaseHolder {

    private final TextView backgroundText;
    private final TextView header;
    private final TextView summary;
    private final TextView mainText;
    private GoldenRules card;

            public GoldenRulesHolder(ViewGroup parent, View v, WallAdapter viewAdapter) {
                super(parent, v, viewAdapter);

                header = (TextView) v.findViewById(R.id.header);
                backgroundText = (TextView) v.findViewById(R.id.background_text);
                mainText = (TextView) v.findViewById(R.id.response);
                summary = (TextView) v.findViewById(R.id.summary);

            }

    @Override
    public void setItem(WallItem item) {
        try {
            card = (GoldenRules) item.getCard();

            // Ids count from zero, so id 0 shows as "#1" and id 4 as "#5".
            backgroundText.setText("#" + (card.getId() + 1));
            // The title is looked up by card type through CardsSingleton and upper-cased with the
            // default locale.
            header.setText(CardsSingleton.getInstance().getCardType(card.getCardType()).getLocalisedTitle().toUpperCase());
            summary.setText(card.getMessage());
            mainText.setText(card.getExpandedText());

        } catch (ClassCastException e) {
            // A card that is not GoldenRules is reported as IllegalStateException.
            throw new IllegalStateException("Item must be ArticleWallItem type");
        }
    }
}
