/*
 * Wraps a Routine card and reports the ROUTINE view type id.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.gson.Routine;

public class RoutineWallItem extends WallItem<Routine> {

    public RoutineWallItem(Routine card) {
        super(card);
    }

    @Override
    public int getViewType() {
        return ViewType.ROUTINE.getId();
    }
}
