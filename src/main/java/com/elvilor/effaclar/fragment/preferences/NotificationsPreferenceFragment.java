package com.elvilor.effaclar.fragment.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.PreferencesActivity;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.utils.NotificationManager;
import com.elvilor.effaclar.view.TimePreference;

import java.util.Calendar;

/**
 * Fragment that shows the settings for 'daily check' notifications
 */
public class NotificationsPreferenceFragment extends BasePreferenceFragment {

    /* A group that contains the morning and evening pickers of the routine check notifications */
    private PreferenceGroup timeGroup;
    private Preference morningPreference;
    private Preference eveningPreference;
    /**
     * Kept in a field so the same instance can be unregistered in onDestroy. SharedPreferences
     * holds listeners only weakly, so this field also keeps the listener alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener spChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_notifications);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        spChanged = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Reschedule routine notifications if they were toggled or one of their times has changed
                if (key.equals(getString(R.string.pref_routine_notifications)) ||
                        key.equals(getString(R.string.pref_morning_time)) ||
                        key.equals(getString(R.string.pref_evening_time))) {
                    // A change to any of these three keys reschedules every routine notification.
                    setupRoutineNotifications(sharedPreferences);
                } else if (key.equals(getString(R.string.pref_notification_repeat))){
                    // A frequency change updates which time pickers are shown and reschedules the
                    // routine notifications.
                    setupTimeViews(sharedPreferences.getString(getString(R.string.pref_notification_repeat), ""));
                    setupRoutineNotifications(sharedPreferences);

                } else if (key.equals(getString(R.string.pref_new_content_notifications))) {
                    setupNewCardNotifications(sharedPreferences);
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(spChanged);

        // A missing value ("") falls into the once-a-day layout, because any value other than
        // twice-a-day does.
        String notificationRepeat = prefs.getString(getString(R.string.pref_notification_repeat), "");

        // Retrieve preferences and setup views based on them
        PreferenceScreen screen = getPreferenceScreen();
        timeGroup = (PreferenceGroup) screen.findPreference(getString(R.string.pref_notification_times));
        morningPreference = screen.findPreference(getString(R.string.pref_morning_time));
        eveningPreference = screen.findPreference(getString(R.string.pref_evening_time));
        // The evening title is fixed here. setupTimeViews only changes the morning title.
        eveningPreference.setTitle("Rappel");
        setupTimeViews(notificationRepeat);
    }

    /*
        * Setup views based on the user's notification schedule preference (once / twice a day)
        */
    private void setupTimeViews(String repeatStr) {
        // if the user has chosen 'once a day' then only show the morning time, otherwise also show an evening time
        if (!repeatStr.equals(getString(R.string.pref_twice_a_day))) {
            // The evening preference stays referenced in a field, so it can be added back after it
            // is removed here.
            timeGroup.removePreference(eveningPreference);
            morningPreference.setTitle("Rappel");
        } else {
            timeGroup.addPreference(eveningPreference);
            morningPreference.setTitle("Matin");
        }
    }

    private void setupNewCardNotifications(SharedPreferences sharedPreferences) {
        boolean setNotifications = sharedPreferences.getBoolean(getString(R.string.pref_new_content_notifications), false);
        // Existing new-content notifications are always cleared first. Switching off then leaves
        // none, and switching on does not stack duplicates.
        NotificationManager.getInstance().removeAllNewContentNotifications(getActivity());
        if (setNotifications) {
            // New-content notifications reuse the morning time.
            String dayStr = sharedPreferences.getString(getString(R.string.pref_morning_time), "");

            // The calendar keeps today's date and only the hour, minute and second are replaced.
            // For example, a morning time of 08:30 gives today at 08:30:00.
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.set(Calendar.HOUR_OF_DAY, TimePreference.getHour(dayStr));
            dayCalendar.set(Calendar.MINUTE, TimePreference.getMinute(dayStr));
            dayCalendar.set(Calendar.SECOND, 0);
            CardsSingleton.getInstance().setupNotificationsForNewCards(getActivity(), dayCalendar);
        }
    }

    /**
     * Disable any previously set 'daily check' notifications and set up new ones
     * based on the time and frequency the user has set in preferences
     */
    private void setupRoutineNotifications(SharedPreferences sharedPreferences) {
        boolean setNotifications = sharedPreferences.getBoolean(getString(R.string.pref_routine_notifications), false);
        // remove routine notifications
        NotificationManager.getInstance().removeRoutineCheckNotification(getActivity(), NotificationManager.MORNING);
        NotificationManager.getInstance().removeRoutineCheckNotification(getActivity(), NotificationManager.EVENING);
        if (setNotifications) {
            //if the user has 'daily checks' enabled get the notification schedule
            String notificationRepeat = sharedPreferences.getString(getString(R.string.pref_notification_repeat), "");
            // Any value other than twice-a-day, including an empty one, takes the once-a-day
            // branch.
            if (notificationRepeat.equals(getString(R.string.pref_twice_a_day))) {
                //if repeat is set to 'twice a day' get the time and minute the user has set for morning
                // and evening notifications
                String morningStr = sharedPreferences.getString(getString(R.string.pref_morning_time), "");
                String eveningStr = sharedPreferences.getString(getString(R.string.pref_evening_time), "");
                //set up first
                Calendar mornCalendar = Calendar.getInstance();
                mornCalendar.set(Calendar.HOUR_OF_DAY, TimePreference.getHour(morningStr));
                mornCalendar.set(Calendar.MINUTE, TimePreference.getMinute(morningStr));
                mornCalendar.set(Calendar.SECOND, 0);
                //and second notification based on provided times
                Calendar eveningCalendar = Calendar.getInstance();
                eveningCalendar.set(Calendar.HOUR_OF_DAY, TimePreference.getHour(eveningStr));
                eveningCalendar.set(Calendar.MINUTE, TimePreference.getMinute(eveningStr));
                eveningCalendar.set(Calendar.SECOND, 0);
                //Set up morning and evening notifications
                NotificationManager.getInstance().addRoutineCheckNotification(getActivity(), mornCalendar, NotificationManager.MORNING);
                NotificationManager.getInstance().addRoutineCheckNotification(getActivity(), eveningCalendar, NotificationManager.EVENING);
            } else {
                //if repeat is set to 'once a day' get the time and minute the user has set for check
                // notifications
                String dayStr = sharedPreferences.getString(getString(R.string.pref_morning_time), "");
                //set up 'daily check' notification based on provided times
                Calendar dayCalendar = Calendar.getInstance();
                dayCalendar.set(Calendar.HOUR_OF_DAY, TimePreference.getHour(dayStr));
                dayCalendar.set(Calendar.MINUTE, TimePreference.getMinute(dayStr));
                dayCalendar.set(Calendar.SECOND, 0);
                //Set up 'daily check' notification
                NotificationManager.getInstance().addRoutineCheckNotification(getActivity(), dayCalendar, NotificationManager.MORNING);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same listener instance that onCreate registered.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(spChanged);
    }


    @Override
    public String getTitle() {
        return getString(R.string.notifications_prefs_title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Opened through the LOAD_NOTIFICATION action, the bar shows OK and close instead of back.
        // This runs after super.onAttach, so the decorator already exists.
        if (getActivity().getIntent().getAction() != null && getActivity().getIntent().getAction().equals(PreferencesActivity.LOAD_NOTIFICATION)) {
            getDecorator().showOK();
            getDecorator().showClose();
            // INVISIBLE rather than GONE keeps the back button's space in the layout.
            getDecorator().getBackButton().setVisibility(View.INVISIBLE);
            getDecorator().getOkButton().setTextColor(Color.WHITE);
            getDecorator().getCloseButton().setColorFilter(Color.WHITE);
        }
    }
}
