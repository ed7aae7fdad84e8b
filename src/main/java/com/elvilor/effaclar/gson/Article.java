/*
 * A science article card: Gson fills expanded_text, which is returned as the main text. The fixed
 * heading "SCIENCE" serves as the card title, and an ArticleWallItem is built around the card.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.wall.item.ArticleWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

public class Article extends Card {

    @SerializedName("expanded_text")
    private String expandedText;

    public String getExpandedText () {
        return expandedText;
    }

    @Override
    public WallItem getWallItemClass() {
        return new ArticleWallItem(this);
    }

    @Override
    public CharSequence getMainText() {
        return getExpandedText();
    }

    @Override
    public String getCardTitle() {
        return "SCIENCE";
    }
}
