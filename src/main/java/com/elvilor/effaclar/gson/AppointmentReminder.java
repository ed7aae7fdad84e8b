/*
 * A card reminding the user of the next dermatologist appointment. It is keyed to the
 * APPOINTMENT_REMINDER view type in its constructor, in its anonymous WallItem and in the CardType
 * built by getCardTypeForThis. weeksRemaining comes from "weeks_remaining" or setWeeksRemaining,
 * and getMessage returns a fixed French text in place of the deserialized message.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

public class AppointmentReminder extends Card {

    @SerializedName("weeks_remaining")
    private int weeksRemaining;

    public AppointmentReminder () {
        setCardType(ViewType.APPOINTMENT_REMINDER.getId());
    }

    @Override
    public WallItem getWallItemClass() {
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.APPOINTMENT_REMINDER.getId();
            }
        };
    }

    public void setWeeksRemaining (int newValue) {
        weeksRemaining = newValue;
    }

    public int getWeeksRemaining () {
        return weeksRemaining;
    }

    @Override
    public String getMessage() {
        return "?? semaines avant ton prochain rdv !\nPense à réaliser ton suivi !";
    }

    /**
     * Carries only the id: both titles stay null, the activation offsets stay empty and the expiry
     * offset stays 0.
     */
    public static CardType getCardTypeForThis () {
        CardType cardType = new CardType();
        cardType.setId(ViewType.APPOINTMENT_REMINDER.getId());
        return cardType;
    }
}
