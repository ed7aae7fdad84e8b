/*
 * A card whose main text is its message, whose heading is the fixed "COMPRENDRE L'ACNÉ" and whose
 * wall item is an AcneUnderstandingWallItem built around it.
 */
package com.elvilor.effaclar.gson;

import com.elvilor.effaclar.wall.item.AcneUnderstandingWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class AcneUnderstanding extends Card {
    @Override
    public WallItem getWallItemClass() {
        return new AcneUnderstandingWallItem(this);
    }

    @Override
    public CharSequence getMainText() {
        return getMessage();
    }

    @Override
    public String getCardTitle() {
        return "COMPRENDRE L'ACNÉ";
    }
}
