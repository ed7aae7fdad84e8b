/*
 * Serializable, Gson-mapped record of the cards for one half-day, plus the rotating indexes
 * nextUnder70CardInd and nextOver70CardInd. Both index getters advance their counter on each call,
 * so a call made only to read a value still moves the rotation. The counters survive a save
 * through their serialized names.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoricCards implements Serializable{

    @SerializedName("cards_to_expire")
    private List<int[]> expirableCards = new ArrayList<>();

    public HistoricCards(){

    }

    public HistoricCards(List<Card> cards, int halfDayNo){
        this.cards = cards;
        this.halfDayNo = halfDayNo;
    }

    @SerializedName("next_under_70")
    private int nextUnder70CardInd;

    @SerializedName("next_over_70")
    private int nextOver70CardInd = 3;

    @SerializedName("cards")
    private List<Card> cards;

    @SerializedName("day_no")
    private int halfDayNo;

    @SerializedName("profile_was_created")
    private boolean profileWasCreated;

    /**
     * Returns the current value and then advances it, cycling 0, 1, 2, 0: three consecutive calls
     * on a new object give 0, 1 and 2.
     */
    public int getNextUnder70CardInd() {
        int result = nextUnder70CardInd;
        if (nextUnder70CardInd == 2) {
            nextUnder70CardInd = 0;
        } else {
            nextUnder70CardInd++;
        }
        return result;
    }

    /**
     * Starts at 3 and wraps from 5 to 0, so successive calls give 3, 4, 5, 0, 1, 2 and then repeat
     * over those six values.
     */
    public int getNextOver70CardInd() {
        int result = nextOver70CardInd;
        if (nextOver70CardInd == 5) {
            nextOver70CardInd = 0;
        } else {
            nextOver70CardInd +=1;
        }
        return result;
    }

    public List<Card> getCards() {
        return cards;
    }

    public int getHalfDayNo() {
        return halfDayNo;
    }

    public void setProfileWasCreated(boolean profileWasCreated) {
        this.profileWasCreated = profileWasCreated;
    }

    public boolean profileWasCreated() {
        return profileWasCreated;
    }

    public List<int[]> getExpirableCards() {
        return expirableCards;
    }

    public void setExpirableCards(List<int[]> expirableCards) {
        this.expirableCards = expirableCards;
    }
}
