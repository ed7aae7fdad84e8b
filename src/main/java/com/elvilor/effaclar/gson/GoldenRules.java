/*
 * Golden-rule card built in code: setMessage and setExpandedText fill its text, populateId numbers
 * it from a class-wide counter, and the heading shows that number.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

public class GoldenRules extends Card {

    /**
     * Shared by every instance, and nothing in this class resets it, so ids follow the order in
     * which populateId is called across the process.
     */
    static int nextId = 0;

    public void populateId() {
        id = nextId;
        nextId++;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setExpandedText(String expandedText) {
        this.expandedText = expandedText;
    }

    @SerializedName("expandedText")
    private String expandedText;

    public String getExpandedText() {
        return expandedText;
    }

    @Override
    public WallItem getWallItemClass() {
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.GOLDEN_RULES.getId();
            }
        };
    }

    @Override
    public CharSequence getMainText() {
        return getExpandedText();
    }

    @Override
    public String getCardTitle() {
        // Adds one, so the card with id 0 is titled "RÈGLE D'OR #1".
        return "RÈGLE D'OR #" + (id + 1);
    }

    @Override
    public String getTitle() {
        return getMessage();
    }
}
