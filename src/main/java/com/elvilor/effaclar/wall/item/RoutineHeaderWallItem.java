/*
 * Wraps a routine header card and reports ROUTINE_HEADER. It also lets callers change the routine
 * state, which writes that state both to the card and to the stored user history.
 */
package com.elvilor.effaclar.wall.item;

import android.content.Context;

import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.RoutineHeader;
import com.elvilor.effaclar.gson.UserHistorySingleton;

public class RoutineHeaderWallItem extends WallItem<RoutineHeader> {

    public RoutineHeaderWallItem(RoutineHeader card) {
        super(card);
    }

    /**
     * The card is updated first, then the history singleton stores the same state under the card's
     * half-day number; changing only one of them would leave the two out of step.
     */
    public void setRoutineState(Context context, HalfDay.RoutineState state) {
        getCard().setIsCompleted(state);
        UserHistorySingleton.getInstance().setRoutineStateFor(context, getCard().getHalfDayNo(), state);
    }

    @Override
    public int getViewType() {
        return ViewType.ROUTINE_HEADER.getId();
    }
}
