/*
 * Keeps the app's persisted state in one private SharedPreferences file, with a save, get and
 * remove method for each value. The profile, routine history and historic cards are stored as Gson
 * JSON strings, while the offset, initial date and appointment id are stored as longs. The
 * dermatologist id is a plain string, and notification ids build up in a JSON array. Every write
 * goes through apply(), so later reads in the same process see the new value at once while the
 * disk write happens in the background. Getters report an absent value as null or as a sentinel
 * number.
 */
package com.elvilor.effaclar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.HistoricCards;
import com.elvilor.effaclar.model.profile.Profile;

import java.util.Date;
import java.util.List;

public class SharedPreferencesUtils {

    /**
     * Name of the single preferences file that every method opens; every key constant below lives
     * inside it, so renaming it would make all previously stored data unreachable.
     */
    private static final String PREFS_NAME = "com.melrotia.effaclar";

    private static final String PREFS_PROFILE = "com.melrotia.effaclar.profile";

    private static final String PREFS_USER_ROUTINE_HISTORY = "com.melrotia.effaclar.userhistory";

    private static final String PREFS_HISTORIC_CARDS = "com.melrotia.effaclar.historiccards";

    /**
     * Read back by getOffset with a default of 0, so a missing offset and a stored zero look the
     * same to callers.
     */
    private static final String PREFS_OFFSET = "com.melrotia.effaclar.offset";

    /**
     * Stored as epoch milliseconds from Date.getTime(); getInitialDate treats -1 as "not saved".
     */
    private static final String PREFS_INITIAL_DATE = "com.melrotia.effaclar.initialdate";

    /**
     * Holds a JSON array of integer ids that addNewContentNotificationId appends to one at a time.
     */
    private static final String PREFS_NEW_CARDS_NOTIFICATIONS = "com.melrotia.effaclar.newcardsnotifications";

    private static final String PREFS_DERMATOLOGIST_ID = "com.melrotia.effaclar.dermid";

    /**
     * Holds the id passed to setAppointment, and getAppointmentId reads it back.
     */
    private static final String PREFS_APPOINTMENT_ID = "com.melrotia.effaclar.appid";

    /**
     * Replaces any previously saved profile with the default Gson serialization of the given one.
     */
    public static void saveProfile(Context context, Profile profile) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        String jsonProfile = gson.toJson(profile);

        editor.putString(PREFS_PROFILE, jsonProfile);
        editor.apply();
    }

    public static void removeProfile(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREFS_PROFILE);
        editor.apply();
    }

    public static Profile getProfile(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        // An empty string default stands for "never saved", which the check below turns into a
        // null return.
        String jsonProfile = sharedPref.getString(PREFS_PROFILE, "");

        if(jsonProfile.isEmpty()) {
            return null;
        }

        // Default Gson is tried first; if the stored text fails to parse, the retry expects dates
        // written as "MMM dd, yyyy HH:mm". A JsonSyntaxException from the retry is not caught and
        // reaches the caller.
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonProfile, Profile.class);
        } catch (JsonSyntaxException e) {
            Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm").create();
            return gson.fromJson(jsonProfile, Profile.class);
        }
    }

    /**
     * The whole list is written as one JSON string, so each call replaces the full stored history
     * rather than adding to it.
     */
    public static void saveUserRoutineHistory(Context context, List<HalfDay> userHistory) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        String jsonHistory = gson.toJson(userHistory);

        editor.putString(PREFS_USER_ROUTINE_HISTORY, jsonHistory);
        editor.apply();
    }

    public static List<HalfDay> getUserRoutineHistory(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        String jsonHistory = sharedPref.getString(PREFS_USER_ROUTINE_HISTORY, "");

        // With no stored history the result is null, not an empty list, so callers must check for
        // null.
        if(jsonHistory.isEmpty()) {
            return null;
        }

        Gson gson = new Gson();

        // The TypeToken keeps the element type, so Gson builds HalfDay objects instead of generic
        // maps for each entry.
        return gson.fromJson(jsonHistory, new TypeToken<List<HalfDay>>() {}.getType());
    }

    public static void removeUserRoutineHistory(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREFS_USER_ROUTINE_HISTORY);
        editor.apply();
    }

    /**
     * Saves the serialized object, but getHistoricCards returns the raw JSON string, so callers do
     * their own parsing.
     */
    public static void saveHistoricCards(Context context, HistoricCards historicCards) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(historicCards);

        editor.putString(PREFS_HISTORIC_CARDS, jsonStr);
        editor.apply();
    }

    public static String getHistoricCards(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        String jsonStr = sharedPref.getString(PREFS_HISTORIC_CARDS, "");

        // Returns null, not an empty string, when nothing has been saved.
        if(jsonStr.isEmpty()) {
            return null;
        }

        return jsonStr;
    }

    public static void removeHistoricCards(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREFS_HISTORIC_CARDS);
        editor.apply();
    }

    public static void saveOffset(Context context, long offset) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(PREFS_OFFSET, offset);
        editor.apply();
    }

    public static long getOffset(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        return sharedPref.getLong(PREFS_OFFSET, 0);
    }

    public static void removeOffset(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREFS_OFFSET);
        editor.apply();
    }

    public static void saveInitialDate(Context context, Date date) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(PREFS_INITIAL_DATE, date.getTime());
        editor.apply();
    }

    public static Date getInitialDate(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // With -1 as the default, a missing key gives null. A date stored at exactly -1 ms would
        // also read back as null.
        long timeInLong = sharedPref.getLong(PREFS_INITIAL_DATE, -1);

        if(timeInLong == -1) return null;

        return new Date(timeInLong);
    }

    public static void removeInitialDate(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREFS_INITIAL_DATE);
        editor.apply();
    }

    /**
     * Each call reads the stored array, appends the id and writes the array back. Duplicates are
     * not filtered, so adding 5 twice stores [5,5].
     */
    public static void addNewContentNotificationId(Context context, int id) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        String jsonIds = sharedPref.getString(PREFS_NEW_CARDS_NOTIFICATIONS, "");
        JsonArray jsonArray;
        if(jsonIds.isEmpty()) {
            jsonArray = new JsonArray();
        } else {
            // Parsing assumes the stored text is a JSON array; getAsJsonArray throws if it is some
            // other JSON value.
            jsonArray = new JsonParser().parse(jsonIds).getAsJsonArray();
        }

        JsonPrimitive element = new JsonPrimitive(id);

        jsonArray.add(element);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREFS_NEW_CARDS_NOTIFICATIONS, jsonArray.toString());
        editor.apply();
    }

    public static List<Integer> getNewContentNotifications(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        String jsonIds = sharedPref.getString(PREFS_NEW_CARDS_NOTIFICATIONS, "");

        if(jsonIds.isEmpty()) {
            return null;
        }

        Gson gson = new Gson();

        // Ids come back in the order they were added, for example [3,7] after adding 3 and then 7.
        return gson.fromJson(jsonIds, new TypeToken<List<Integer>>() {}.getType());
    }

    public static void removeNewContentNotifications(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREFS_NEW_CARDS_NOTIFICATIONS);
        editor.apply();
    }

    public static void setDermatologist(Context context, String dermatologistId) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREFS_DERMATOLOGIST_ID, dermatologistId);
        editor.apply();
    }

    public static String getDermatologistId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // A null default means callers get null when no dermatologist has been set.
        return sharedPref.getString(PREFS_DERMATOLOGIST_ID, null);
    }

    public static void removeDermatologistId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREFS_DERMATOLOGIST_ID);
        editor.apply();
    }

    public static void setAppointment(Context context, long appointmentId) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(PREFS_APPOINTMENT_ID, appointmentId);
        editor.apply();
    }

    public static long getAppointmentId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Gives -1 when no appointment is stored, so a real id of -1 cannot be told apart from
        // "none".
        return sharedPref.getLong(PREFS_APPOINTMENT_ID, -1);
    }

    public static void removeAppointmentId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREFS_APPOINTMENT_ID);
        editor.apply();
    }
}
