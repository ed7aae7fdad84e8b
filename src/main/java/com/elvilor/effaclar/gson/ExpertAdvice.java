/*
 * Card whose expanded_text JSON value becomes its main text, shown under the fixed heading "PAROLE
 * D'EXPERT" and rendered through ExpertAdviceItem.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.wall.item.ExpertAdviceItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class ExpertAdvice extends Card {
    /**
     * Filled only by Gson; nothing here sets it, so it stays null when the key is absent.
     */
    @SerializedName("expanded_text")
    private String expandedText;

    public String getExpandedText() {
        return expandedText;
    }

    @Override
    public WallItem getWallItemClass() {
        return new ExpertAdviceItem(this);
    }

    @Override
    public CharSequence getMainText() {
        return getExpandedText();
    }

    @Override
    public String getCardTitle() {
        return "PAROLE D'EXPERT";
    }

}
