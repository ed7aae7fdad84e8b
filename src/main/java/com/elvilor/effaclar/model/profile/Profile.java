/*
 * Holds a user's profile answers: identity, skin mood history, dermatologist treatment and dose
 * times, notification wish and dates. Loading and storing go through SharedPreferencesUtils via
 * getProfile and save, while the object itself only keeps values in memory. Mood history is an
 * ordered list whose last entry is the current mood. getOverallFrequency merges the cream and
 * antibiotic frequencies according to the chosen medicine, and a per-mood counter flips between 0
 * and 1 on each read for the mood header.
 */
package com.elvilor.effaclar.model.profile;

import android.content.Context;

import com.elvilor.effaclar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Profile {

    private Gender mGender;
    private Date mBirthDate;
    private String mName;
    private List<SkinHappiness> mSkinHappiness;
    private int mAvatar;
    private DermatologistVisit mDermatologistVisit;
    /**
     * Defaults to NOTHING so getOverallFrequency has a value to switch on before any answer is
     * set; a null here would make that switch throw.
     */
    private DermatologistMedicine mDermatologistMedicine = DermatologistMedicine.NOTHING;
    private MedicineFrequency mCremeFrequency;
    private MedicineFrequency mAntibioticFrequency;
    private boolean mWantsNotifcations;
    private Date mNextDermatologistVisit;
    private Date mCreationDate;
    private int halfDayOffset;

    /**
     * Delegates entirely to SharedPreferencesUtils; this class does no storage of its own.
     */
    public static final Profile getProfile(Context context) {
        return SharedPreferencesUtils.getProfile(context);
    }

    public Profile() {
        mSkinHappiness = new ArrayList<>();
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender mGender) {
        this.mGender = mGender;
    }

    public void setBirthDate(Date birthDate) {
        this.mBirthDate = birthDate;
    }

    /**
     * Capitalizes the first letter and lowercases the rest, so "sKY" becomes "Sky"; an empty
     * string makes substring(0, 1) throw StringIndexOutOfBoundsException and null throws
     * NullPointerException.
     */
    public void setName(String mName) {
        String firstLetter = mName.substring(0, 1).toUpperCase();
        String rest = mName.substring(1).toLowerCase();
        this.mName = firstLetter + rest;
    }

    public String getName() {
        return mName;
    }


    public int getAvatar() {
        return mAvatar;
    }

    public void setAvatar(int mAvatar) {
        this.mAvatar = mAvatar;
    }

    public void addSkinHappiness(SkinHappiness skinHappiness) {
        mSkinHappiness.add(skinHappiness);
    }

    /**
     * Overwrites the last entry, adding a null slot first when the history is empty so there is
     * one to overwrite; [BAD, GOOD] with NEUTRAL becomes [BAD, NEUTRAL].
     */
    public void setCurrentSkinHappiness(SkinHappiness skinHappiness) {
        if (mSkinHappiness.isEmpty()) mSkinHappiness.add(null);
        mSkinHappiness.set(mSkinHappiness.size() - 1, skinHappiness);
    }

    /**
     * With an empty history the index is -1 and the get throws IndexOutOfBoundsException.
     */
    public SkinHappiness getLatestSkinHappiness() {
        return mSkinHappiness.get(mSkinHappiness.size() - 1);
    }

    public void setDermatologistVisit(DermatologistVisit dermatologistVisit) {
        this.mDermatologistVisit = dermatologistVisit;
    }

    public DermatologistVisit getDermatologistVisit() {
        return mDermatologistVisit;
    }

    public void setDermatologistMedicine(DermatologistMedicine dermatologistMedicine) {
        this.mDermatologistMedicine = dermatologistMedicine;
    }

    public DermatologistMedicine getDermatologistMedicine() {
        return mDermatologistMedicine;
    }

    public MedicineFrequency getCremeFrequency() {
        return this.mCremeFrequency;
    }

    public MedicineFrequency getAntibioticFrequency() {
        return this.mAntibioticFrequency;
    }

    public void setCremeFrequency(MedicineFrequency cremeFrequency) {
        mCremeFrequency = cremeFrequency;
    }

    public void setAntibioticFrequency(MedicineFrequency antibioticFrequency) {
        mAntibioticFrequency = antibioticFrequency;
    }

    public boolean getWantsNotifications() {
        return mWantsNotifcations;
    }

    public void setWantsNotifications(boolean wantsNotifications) {
        mWantsNotifcations = wantsNotifications;
    }

    public void setNextDermatologistVisit(Date date) {
        mNextDermatologistVisit = date;
    }

    public Date getNextDermatologistVisit() {
        return mNextDermatologistVisit;
    }

    /**
     * Every mood and the null key start at 0; HashMap accepts the null key, so a profile with no
     * current mood still finds its counter.
     */
    private Map<SkinHappiness, Integer> nextModifierForMoodHeader = new HashMap<SkinHappiness, Integer>() {
        {
            put(null, 0);
            put(SkinHappiness.BAD, 0);
            put(SkinHappiness.GOOD, 0);
            put(SkinHappiness.NEUTRAL, 0);
        }
    };

    /**
     * Flips 0 to 1 and 1 to 0; any other value is left unchanged.
     */
    private void setNextModifierForMoodHeader(SkinHappiness happiness) {
        int modifier = nextModifierForMoodHeader.get(happiness);
        if (modifier == 0) {
            nextModifierForMoodHeader.put(happiness, 1);
        } else if (modifier == 1) {
            nextModifierForMoodHeader.put(happiness, 0);
        }
    }

    /**
     * Returns the value before flipping, so repeated calls for the same mood yield 0, 1, 0, 1 and
     * each mood keeps its own counter.
     */
    public Integer getNextModifierForMoodHeader(SkinHappiness happiness) {
        int currModifier = nextModifierForMoodHeader.get(happiness);
        setNextModifierForMoodHeader(happiness);
        return currModifier;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(Date mCreationDate) {
        this.mCreationDate = mCreationDate;
    }

    /**
     * May return null when the chosen medicine's frequency was never set, or when both are unset
     * under BOTH.
     */
    public MedicineFrequency getOverallFrequency() {
        MedicineFrequency overallFrequency = null;
        switch (getDermatologistMedicine()) {
            case NOTHING:
                overallFrequency = MedicineFrequency.NOTHING;
                break;
            case CREME:
                overallFrequency = getCremeFrequency();
                break;
            case ANTIBIOTIC:
                overallFrequency = getAntibioticFrequency();
                break;
            case BOTH:
                // Differing frequencies mean doses in both halves of the day, e.g. cream MORNING
                // and antibiotic EVENING give MORNING_AND_EVENING. Equal frequencies are kept as
                // they are, and one that is unset or NOTHING leaves the other's.
                if (getAntibioticFrequency() == null || getAntibioticFrequency() == MedicineFrequency.NOTHING) {
                    overallFrequency = getCremeFrequency();
                } else if (getCremeFrequency() == null || getCremeFrequency() == MedicineFrequency.NOTHING) {
                    overallFrequency = getAntibioticFrequency();
                } else {
                    overallFrequency = getCremeFrequency() != getAntibioticFrequency() ? MedicineFrequency.MORNING_AND_EVENING : getCremeFrequency();
                }
                break;
        }
        return overallFrequency;
    }

    public void setHalfDayOffset(int i) {
        this.halfDayOffset = i;
    }

    public int getHalfDayOffset() {
        return this.halfDayOffset;
    }

    public void save(Context context) {
        SharedPreferencesUtils.saveProfile(context, this);
    }

    /**
     * Positions past the end give null instead of throwing; a negative position still throws.
     */
    public SkinHappiness getSkinHappinessAt(int pos) {
        if (pos > mSkinHappiness.size() - 1) {
            return null;
        }
        return mSkinHappiness.get(pos);
    }
}
