/*
 * Wraps a Figures card and reports the FIGURES view type id.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.gson.Figures;

public class FiguresWallItem extends WallItem<Figures> {

    public FiguresWallItem(Figures card) {
        super(card);
    }

    @Override
    public int getViewType() {
        return ViewType.FIGURES.getId();
    }
}
