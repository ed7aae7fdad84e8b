/*
 * Wraps an Advice card for the wall and reports the ADVICE view type id.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.gson.Advice;

public class AdviceWallItem extends WallItem<Advice> {

    private Advice mAdvice;

    public AdviceWallItem(Advice card) {
        super(card);
    }

    @Override
    public int getViewType() {
        return ViewType.ADVICE.getId();
    }
}
