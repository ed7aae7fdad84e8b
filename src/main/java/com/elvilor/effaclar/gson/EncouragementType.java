/*
 * Abstract card base that adds a latest score and a half-day number, each read by Gson from
 * "latest_score" and "half_day_no" or set in code. Subclasses still supply getWallItemClass.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;

public abstract class EncouragementType extends Card {

    @SerializedName("latest_score")
    private double latestScore;

    public void setLatestScore (double newValue) {
        latestScore = newValue;
    }

    public double getLatestScore () {
        return latestScore;
    }

    @SerializedName("half_day_no")
    private int halfDayNo;

    public void setHalfDayNo (int newValue) {
        halfDayNo = newValue;
    }

    public int getHalfDayNo () {
        return halfDayNo;
    }

}
