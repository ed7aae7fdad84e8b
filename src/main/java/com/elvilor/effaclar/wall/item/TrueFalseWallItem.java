/*
 * Wraps a TrueOrFalse card and reports TRUE_OR_FALSE, the only view type that uses the question
 * layout.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.gson.TrueOrFalse;

public class TrueFalseWallItem extends WallItem<TrueOrFalse> {

    public TrueFalseWallItem(TrueOrFalse card) {
        super(card);
    }

    @Override
    public int getViewType() {
        return ViewType.TRUE_OR_FALSE.getId();
    }
}
