/*
 * Abstract, Serializable base for cards that Gson fills from JSON and that each turn into a
 * WallItem through getWallItemClass. It holds the shared id, card type, message, title, gender and
 * ordering flag. Subclasses may replace getMainText, getCardTitle or the message, all of which
 * default to empty or deserialized values. Two cards are equal only when they share the same
 * concrete class and id, and hashCode follows that rule.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.model.profile.Gender;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.wall.item.WallItem;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public abstract class Card implements Serializable {
    @SerializedName("id")
    int id;

    public int getId() {
        return id;
    }

    @SerializedName("card_type")
    private int cardType;
    public int getCardType() { return cardType; }

    @SerializedName("message")
    String message;

    public String getMessage() {
        return message;
    }

    public DermatologistMedicine getDermatologistMedicine(Profile profile){

        return profile.getDermatologistMedicine();
    }

    @SerializedName("gender")
    private String gender;

    public String getGen(){
        return gender;
    }

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }

    public Gender getGender () {
        // Maps "M" to MALE, "F" to FEMALE and any other value to null; when the JSON had no gender
        // the field is null and this call throws NullPointerException.
        return (gender.equals("M") ? Gender.MALE : (gender.equals("F") ? Gender.FEMALE : null));
    }

    @SerializedName("is_ordered")
    private boolean isOrdered;

    public boolean isOrdered () {
        return isOrdered;
    }

    public abstract WallItem getWallItemClass ();


    public void setCardType (int cardType) {
        this.cardType = cardType;
    }

    @Override
    public boolean equals(Object obj) {
        // An Advice and an Article with id 3 are not equal, while two Advice objects with id 3 are
        // equal whatever their text.
        return obj != null && getClass() == obj.getClass() && getId() == ((Card) obj).getId();
    }

    @Override
    public int hashCode() {
        return 31 * getClass().hashCode() + getId();
    }

    public CharSequence getMainText() {
        return "";
    }

    public String getCardTitle () {
        return "";
    }

    /**
     * Carries no SerializedName; it is set in code through setDateAdded and read by isCardNew.
     */
    private Date dateAdded;

    public void setDateAdded (Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public Date getDateAdded () {
        return dateAdded;
    }

    /**
     * True only when dateAdded falls on the same year and day of year as DateUtils.getToday(),
     * using the default calendar of Calendar.getInstance(); false when no date was set. A card
     * added ten minutes before midnight and checked just after midnight is no longer new.
     */
    public boolean isCardNew () {
        boolean newCard = false;
        if (this.getDateAdded() != null) {
            Calendar today = Calendar.getInstance();
            today.setTime(DateUtils.getToday());
            Calendar dateAdded = Calendar.getInstance();
            dateAdded.setTime(this.getDateAdded());
            int todayYear = today.get(Calendar.YEAR);
            int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
            int dateAddedYear = dateAdded.get(Calendar.YEAR);
            int dateAddedDayOfYear = dateAdded.get(Calendar.DAY_OF_YEAR);
            if (todayYear == dateAddedYear && todayDayOfYear == dateAddedDayOfYear) newCard = true;
        }
        return newCard;
    }

}
