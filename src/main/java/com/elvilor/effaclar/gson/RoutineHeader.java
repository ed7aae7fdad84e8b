/*
 * Card asking whether the routine was done for one half-day. When built, it copies that half-day's
 * stored state from UserHistorySingleton, and it renders through RoutineHeaderWallItem.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.wall.item.RoutineHeaderWallItem;
import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

public class RoutineHeader extends Card {

    @SerializedName("half_day_no")
    private final int halfDayNo;

    @SerializedName("routine_state")
    private HalfDay.RoutineState routineState;

    @SerializedName("okayTextMessage")
    private String yesText;

    @SerializedName("cancelledText")
    private String noText;

    @SerializedName("answered_header")
    private String answeredHeader;

    /**
     * UserHistorySingleton must already hold at least halfDayNo + 1 half-days, or the lookup
     * throws. Gson cannot run this constructor, so when the card is built from JSON, routineState
     * comes only from the routine_state key.
     */
    public RoutineHeader(int halfDayNo) {
        this.halfDayNo = halfDayNo;
        setCardType(ViewType.ROUTINE_HEADER.getId());
        routineState = UserHistorySingleton.getInstance().getHalfDays().get(halfDayNo).hasRoutineBeenCompleted();
    }

    public String getYesText() {
        return yesText;
    }

    public String getNoText() {
        return noText;
    }

    public String getAnsweredHeader() { return answeredHeader;}

    @Override
    public WallItem getWallItemClass() {
        return new RoutineHeaderWallItem(this);
    }

    /**
     * Changes only this card's copy; the stored HalfDay is not updated here.
     */
    public void setIsCompleted(HalfDay.RoutineState isCompleted) {
        this.routineState = isCompleted;
    }

    public HalfDay.RoutineState getRoutineState() {
        return routineState;
    }

    public int getHalfDayNo() {
        return halfDayNo;
    }
}
