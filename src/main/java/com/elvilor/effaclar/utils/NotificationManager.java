/*
 * Schedules the alarms that AlarmReceiver turns into notifications. These are a daily repeating
 * routine reminder for each of a morning and an evening slot, and one-shot new-content alerts.
 * Each alarm is a broadcast PendingIntent to AlarmReceiver carrying the notification type. Routine
 * alarms are told apart by request code 0 or 1, and new-content alarms get negative request codes
 * that are listed in SharedPreferencesUtils so they can be cancelled later. One shared instance is
 * created eagerly and returned by getInstance.
 */
package com.elvilor.effaclar.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvilor.effaclar.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.List;

public class NotificationManager {

    public static String NOTIFICATION_TYPE_KEY = "NOTIFICATION_TYPE_KEY";

    public static final int ROUTINE_CHECK = 0;
    public static final int NEW_CONTENT = 1;

    private static int ROUTINE_CHECK_CODE_MORNING = 0;
    private static int ROUTINE_CHECK_CODE_EVENING = 1;

    public static int MORNING = 0;
    public static int EVENING = 1;

    private static NotificationManager notificationManager = new NotificationManager();

    private NotificationManager() {
        // nothing to do
    }

    public static NotificationManager getInstance() {
        return notificationManager;
    }

    public void clearAllNotifications(Context context) {
    }

    private PendingIntent getRoutineCheckIntent(Context context, int timeOfDay) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(NOTIFICATION_TYPE_KEY, ROUTINE_CHECK);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for the same request code, so scheduling a
        // slot again replaces its earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (timeOfDay == MORNING) ? ROUTINE_CHECK_CODE_MORNING : ROUTINE_CHECK_CODE_EVENING, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public void addRoutineCheckNotification(Context context, Calendar calendar, int timeOfDay) {
        PendingIntent pendingIntent = getRoutineCheckIntent(context, timeOfDay);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires first at the given time, then every INTERVAL_DAY, waking the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private PendingIntent getNewContentIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(NOTIFICATION_TYPE_KEY, NEW_CONTENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public void addNewContentNotification(Context context, Calendar newCalendar) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        List<Integer> notificationIds = SharedPreferencesUtils.getNewContentNotifications(context);
        int id;
        // Ids count down from -1. With no stored list the id is -1; otherwise it is the last
        // stored id minus one, so a list ending in -2 gives -3.
        if(notificationIds==null) {
            id = -1;
        }
        else {
            id = notificationIds.get(notificationIds.size() - 1) - 1;
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, newCalendar.getTimeInMillis(), getNewContentIntent(context, id));
        SharedPreferencesUtils.addNewContentNotificationId(context, id);
    }
    public void removeAllNewContentNotifications(Context context) {
        List<Integer> notificationIds = SharedPreferencesUtils.getNewContentNotifications(context);
        if(notificationIds!=null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for(int notificationId : notificationIds) {
                // Cancelling needs a PendingIntent equal to the scheduled one, so each is rebuilt
                // with its stored request code.
                alarmManager.cancel(getNewContentIntent(context, notificationId));
            }
            SharedPreferencesUtils.removeNewContentNotifications(context);
        }
    }

    public void addNewMeetingContent(Context context) {
    }


    public void removeRoutineCheckNotification(Context context, int timeOfDay) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilds the slot's PendingIntent so the repeating alarm with that request code is
        // cancelled.
        am.cancel(getRoutineCheckIntent(context, timeOfDay));
    }

}
