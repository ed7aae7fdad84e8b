/*
 * An advice card: Gson fills expanded_text, which becomes the main text. The card title and the
 * title are both the fixed heading "CONSEILS", and an AdviceWallItem is built around the card.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.wall.item.AdviceWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class Advice extends Card {

    @SerializedName("expanded_text")
    private String expandedText;

    @Override
    public WallItem getWallItemClass() {
        return new AdviceWallItem(this);
    }

    public String getExpandedText() {
        return expandedText;
    }

    @Override
    public CharSequence getMainText() {
        return getExpandedText();
    }

    @Override
    public String getCardTitle() {
        return "CONSEILS";
    }

    @Override
    public String getTitle() {
        return getCardTitle();
    }
}
