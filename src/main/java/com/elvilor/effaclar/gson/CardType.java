/*
 * Gson-mapped description of a kind of card: its id, its type name, plain and localised titles,
 * the day offsets at which it becomes active and an expiry offset read from "expiry_date" as an
 * int. The setters let code build a type directly, as Challenge and AppointmentReminder do.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardType implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("card_type")
    private String cardType;

    @SerializedName("title")
    private String title;

    @SerializedName("title_localised")
    private String localisedTitle;

    @SerializedName("activation_day_offset")
    private List<Integer> activationDaysOffset = new ArrayList<Integer>();
    @SerializedName("expiry_date")
    int expiryOffset = 0;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocalisedTitle(String localisedTitle) {
        this.localisedTitle = localisedTitle;
    }

    public List<Integer> getActivationDaysOffset () {
        return activationDaysOffset;
    }

    public int getCardId () {
        return id;
    }

    public String getTitle () {
        return title;
    }

    public String getLocalisedTitle () {
        return localisedTitle;
    }

    public int getExpiryOffset () {
        return expiryOffset;
    }

}
