/*
 * Robolectric tests of the notification settings: which alarms their switches and times schedule,
 * and what those alarms post when they go off. setUp clears the singletons and the date offset,
 * goes through a first launch, opens the settings, taps Notifications, and builds the subpage from
 * the first started intent that targets PreferencesActivity. The tests toggle the switches, choose
 * the repeat and pick times through helpers. They then compare the rows as title=summary, and the
 * scheduled alarms as sorted text, with the expected values; the new-content schedule is derived
 * from cards.json and the stored initial date. The last test fires alarms and checks the posted
 * notifications and the activity each one opens.
 */
package com.elvilor.effaclar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import com.elvilor.effaclar.activity.PreferencesActivity;
import com.elvilor.effaclar.activity.SplashActivity;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.host.Phone;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TreeSet;

import static com.elvilor.effaclar.utils.NotificationManager.NOTIFICATION_TYPE_KEY;
import static com.elvilor.effaclar.utils.NotificationManager.ROUTINE_CHECK;
import static com.elvilor.effaclar.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Which alarms the notification settings set, and what they post when they go off. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    /**
     * Uses Locale.US so that dates are written with the same digits and layout on any default
     * locale.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Taken when the test instance is built; the expected routine alarms are for this day at the
     * chosen times.
     */
    private final String today = DAY.format(new Date());
    private PreferencesActivity page;

    @Before
    public void setUp() throws Exception {
        Phone.prepareHost();
        // A phone used by touch: the time picker's fields take no focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Reset before the first launch, so that a previous test's instances and date offset are
        // not reused.
        CardsSingleton.setInstance(null);
        UserHistorySingleton.setInstance(null);
        DateUtils.resetOffset();
        // First launch: the tutorial is closed, then settings > Notifications.
        Steps.firstLaunch();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        tap(settings, "Notifications");
        Intent next;
        // Skips the other activities that the tap started until it finds the intent for the
        // Notifications subpage.
        do {
            next = shadowOf(settings).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(PreferencesActivity.class.getName()));
        page = Robolectric.buildActivity(PreferencesActivity.class, next).setup().get();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Reads the rows of the page's first fragment; a row with no summary, such as the section
        // header, appears as "=null".
        ListView list = (ListView) page.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((Preference) list.getItemAtPosition(i)).getTitle() + "=" + ((Preference) list.getItemAtPosition(i)).getSummary());
        }
        return titles;
    }

    private void chooseRepeat(int choice) {
        tap(page, "Fréquence");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, 0);
        Phone.settle(300);
    }

    private void pickTime(String title, int hour, int minute) {
        tap(page, title);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The TimePicker is the first child of the dialog's custom frame; its hour and minute are
        // set before OK is pressed.
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle(300);
    }

    /** "routine|new content <when>[ daily]", sorted. */
    private List<String> alarms() {
        List<String> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The -1 default means that an alarm without the type extra is listed as new content.
            boolean routine = shadowOf(alarm.operation).getSavedIntent().getIntExtra(NOTIFICATION_TYPE_KEY, -1) == ROUTINE_CHECK;
            found.add((routine ? "routine " : "new content ") + TIME.format(new Date(alarm.triggerAtTime))
                    + (alarm.interval == AlarmManager.INTERVAL_DAY ? " daily" : ""));
        }
        // Sorted so that the order of scheduling does not matter; every "new content" entry sorts
        // before every "routine" entry.
        Collections.sort(found);
        return found;
    }

    /** One new-content alarm per distinct activation day of cards.json, at hour:minute. */
    private List<String> newContentAlarms(int hour, int minute) throws Exception {
        // The TreeSet removes repeated days and sorts them, so two card types activated on the
        // same day give a single alarm.
        TreeSet<Integer> days = new TreeSet<>();
        try (InputStream in = app.getAssets().open("cards.json")) {
            // The \A delimiter makes the Scanner return the whole file as one token.
            JSONArray types = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("card_types");
            for (int i = 0; i < types.length(); i++) {
                JSONArray offsets = types.getJSONObject(i).optJSONArray("activation_day_offset");
                // Card types without activation_day_offset add no day.
                for (int j = 0; offsets != null && j < offsets.length(); j++) {
                    days.add(offsets.getInt(j));
                }
            }
        }
        List<String> expected = new ArrayList<>();
        for (int day : days) {
            Calendar calendar = Calendar.getInstance();
            // Example: an initial date D and a day of 2 at 8:00 give "new content" followed by D+2
            // and 08:00; seconds are left as they are, but TIME does not show them.
            calendar.setTime(SharedPreferencesUtils.getInitialDate(app));
            calendar.add(Calendar.DATE, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            expected.add("new content " + TIME.format(calendar.getTime()));
        }
        return expected;
    }

    /**
     * Sorted the same way as alarms(), so that the two lists can be compared with equals.
     */
    private List<String> with(List<String> some, String... more) {
        List<String> all = new ArrayList<>(some);
        all.addAll(Arrays.asList(more));
        Collections.sort(all);
        return all;
    }

    @Test
    public void theNotificationSettingsSetTheirAlarms() throws Exception {
        tap(page, "Rappels de routine");
        assertEquals(Arrays.asList("Rappels de routine=Un rappel pour faire ton suivi", "Fréquence=Une fois par jour",
                "Heure des rappels=null", "Rappel=08:00", "Nouveaux contenus=Être prévenu(e) des nouvelles cartes"), titles());
        // Turning the routine on with the defaults schedules one daily alarm at 08:00.
        assertEquals(Arrays.asList("routine " + today + " 08:00 daily"), alarms());

        chooseRepeat(1);
        // Twice a day adds a Matin row at 08:00, and the Rappel row becomes the 20:00 time.
        assertEquals(Arrays.asList("Rappels de routine=Un rappel pour faire ton suivi", "Fréquence=Deux fois par jour",
                "Heure des rappels=null", "Matin=08:00", "Rappel=20:00", "Nouveaux contenus=Être prévenu(e) des nouvelles cartes"), titles());
        assertEquals(Arrays.asList("routine " + today + " 08:00 daily", "routine " + today + " 20:00 daily"), alarms());
        // In twice-a-day mode, changing Rappel moves only the 20:00 alarm; the morning alarm
        // stays.
        pickTime("Rappel", 21, 15);
        List<String> routine = Arrays.asList("routine " + today + " 08:00 daily", "routine " + today + " 21:15 daily");
        assertEquals(routine, alarms());

        tap(page, "Nouveaux contenus");
        // The new-content alarms use 08:00, the morning time, not the 21:15 just picked for
        // Rappel.
        assertEquals(with(newContentAlarms(8, 0), routine.toArray(new String[0])), alarms());
        tap(page, "Nouveaux contenus");
        // Turning new content off removes its alarms and leaves the two routine alarms untouched.
        assertEquals(routine, alarms());

        chooseRepeat(0);
        // Back to once a day, the page has five rows again and Rappel shows the morning time.
        assertEquals("Rappel=08:00", titles().get(3));
        assertEquals(5, titles().size());
    }

    @Test
    public void anAlarmPostsItsNotificationUnderTheAppNameAndTappingItOpensTheSplash() throws Exception {
        tap(page, "Rappels de routine");
        tap(page, "Nouveaux contenus");
        // Listed before anything fires, so that both loops go over the same set of alarms.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(NOTIFICATION_TYPE_KEY, -1) == ROUTINE_CHECK) {
                alarms.fireAlarm(alarm);
            }
        }
        Phone.settle(300);
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Fires only the first new-content alarm, so that a single new-content notification is
            // posted.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(NOTIFICATION_TYPE_KEY, -1) != ROUTINE_CHECK) {
                alarms.fireAlarm(alarm);
                break;
            }
        }
        Phone.settle(300);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String[] texts = {"C'est l'heure de ta routine!", "Il y a du nouveau sur ton wall !"};
        // Two notifications are expected, with id 0 for the routine and id 1 for new content,
        // matching the order of texts.
        assertEquals(2, shadowOf(manager).size());
        for (int id = 0; id < 2; id++) {
            Notification notification = shadowOf(manager).getNotification(id);
            assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(texts[id], notification.extras.getString(Notification.EXTRA_TEXT));
            // Sending the content intent starts the splash in the application, where the test
            // reads it as the next started activity.
            notification.contentIntent.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void switchedOnWithTwiceADayTheRoutineGetsTwoAlarmsAndATimeChangeSetsThemAnew() {
        chooseRepeat(1);
        tap(page, "Rappels de routine");
        assertEquals(Arrays.asList("routine " + today + " 08:00 daily", "routine " + today + " 20:00 daily"), alarms());
        // Back to once a day: only the morning alarm is left, and a time change moves it.
        chooseRepeat(0);
        // Going back to once a day cancels the 20:00 alarm and keeps only the morning one.
        assertEquals(Arrays.asList("routine " + today + " 08:00 daily"), alarms());
        pickTime("Rappel", 7, 45);
        // The new time replaces the 08:00 alarm instead of adding a second one.
        assertEquals(Arrays.asList("routine " + today + " 07:45 daily"), alarms());
        tap(page, "Rappels de routine");
        // Switching the routine off removes its alarm, and no other alarm is left.
        assertEquals(Collections.emptyList(), alarms());
    }

    @Test
    public void aTimeChangedWhileRemindersAreOffSetsNoAlarmButIsUsedOnceOn() throws Exception {
        pickTime("Rappel", 6, 30);
        // A time picked while both switches are off schedules nothing, but it is stored.
        assertEquals(Collections.emptyList(), alarms());
        tap(page, "Nouveaux contenus");
        List<String> newContent = newContentAlarms(6, 30);
        // In once-a-day mode the new-content alarms use the stored Rappel time, 06:30.
        assertEquals(newContent, alarms());
        tap(page, "Rappels de routine");
        assertEquals(with(newContent, "routine " + today + " 06:30 daily"), alarms());
        // Off and on again: the new-content alarms are not stacked.
        tap(page, "Nouveaux contenus");
        tap(page, "Nouveaux contenus");
        // Turning new content off and on again gives the same list, with no duplicate alarms.
        assertEquals(with(newContent, "routine " + today + " 06:30 daily"), alarms());
    }
}
