package com.elvilor.effaclar.gson;

import android.content.Context;

import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Holds the list of half-days: two per day since the initial date, with morning at even indexes
 * and evening at odd.
 */
public class UserHistorySingleton implements Serializable{

    private static UserHistorySingleton userHistorySingleton;
    private List<HalfDay> mHalfDays;

    public static synchronized UserHistorySingleton getInstance() {
        if (userHistorySingleton == null) {
            userHistorySingleton = new UserHistorySingleton(); //Instanciation qu'au premier appel !
        }
        return userHistorySingleton;
    }

    public static void setInstance(UserHistorySingleton singleton){
        userHistorySingleton = singleton;
    }

    /**
     * Counts whole days, truncated, from initialDate to today. The result is negative if
     * initialDate is later than today. Example: 3 days, EVENING gives 3 * 2 + 1 = 7.
     */
    public static int getHalfDayIndex(Date initialDate, MedicineFrequency medicineFrequency) {
        // Utilisation de TimeUnit
        Date now = DateUtils.getToday();
        int daySinceInitialDate = (int) TimeUnit.DAYS.convert(now.getTime() - initialDate.getTime(),
                                                TimeUnit.MILLISECONDS);
        int halfDayIndex = medicineFrequency == MedicineFrequency.EVENING ? 1 : 0;
        return (daySinceInitialDate * 2) + halfDayIndex;
    }

    /**
     * Example: initial date 3 days ago with MORNING gives index 6, so at least 7 half-days. The
     * list is saved even when nothing was added.
     */
    public synchronized void init(Context context, MedicineFrequency medicineFrequency) {
        mHalfDays = SharedPreferencesUtils.getUserRoutineHistory(context);
        if (mHalfDays == null) {
            // CopyOnWriteArrayList lets callers iterate while another thread appends or saves.
            mHalfDays = new CopyOnWriteArrayList<>();
        } else {
            mHalfDays = new CopyOnWriteArrayList<>(mHalfDays);
        }

        // On utilise la date initiale de l'application
        // pour déterminer la taille minimale que doit faire le tableau mHalfDays
        // Si ce min est inférieur à la taille du tableau, on le laisse tel quel
        // Si ce min est supérieur à la taille du tableau, on l'étend
        int minimalArraySize = getHalfDayIndex(SharedPreferencesUtils.getInitialDate(context), medicineFrequency) + 1;
        // On garantit qu'il y a au moins une demi-journée
        if(minimalArraySize < 1){
            minimalArraySize = 1;
        }
        while (mHalfDays.size() < minimalArraySize) {
            HalfDay halfDay = new HalfDay();
            // Each new entry's number equals its position, so getHalfDays().get(n).getHalfDayNo()
            // is n.
            halfDay.setHalfDayNo(mHalfDays.size());
            mHalfDays.add(halfDay);
        }

        SharedPreferencesUtils.saveUserRoutineHistory(context, mHalfDays);
    }

    public synchronized void setRoutineStateFor(Context context, int halfDayNo, HalfDay.RoutineState routineState) {
        // halfDayNo must be below the list size. The whole list is persisted after each change.
        HalfDay halfDay = getHalfDays().get(halfDayNo);
        halfDay.setRoutineCompleted(routineState);
        SharedPreferencesUtils.saveUserRoutineHistory(context, mHalfDays);
    }

    /**
     * Renvoie la liste des demi journées
     * Cette liste est remplie et étendue dans init
     */
    public synchronized List<HalfDay> getHalfDays() {
        return mHalfDays;
    }

    /**
     * Maps a half-day index to its day: 0 and 1 give 0, 2 and 3 give 1. This is the same as
     * halfDay / 2 for non-negative input.
     */
    public static int getDayIndexForHalfDay(int halfDay) {
        int dayIndex = (halfDay + 1)/2;
        if(((halfDay + 1)%2)==0){
           dayIndex-=1;
        }
        return dayIndex;
    }
}
