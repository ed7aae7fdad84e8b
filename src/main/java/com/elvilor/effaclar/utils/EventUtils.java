/*
 * Creates and reads device calendar events through the calendar content provider, mapping each
 * event to an Appointment with its start and end times. startAddEventForResult inserts a
 * placeholder event through insertCalendarEvent, which reads it back with getAppointmentFrom. It
 * then opens that event in a calendar app, and the result comes back under CALENDAR_RESULT.
 */
package com.elvilor.effaclar.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.widget.Toast;

import com.elvilor.effaclar.fragment.BaseFragment;
import com.elvilor.effaclar.model.dermatology.Appointment;

import java.util.Date;

public class EventUtils {

    public static Appointment getAppointmentFrom(ContentResolver cr, long eventId) {
        Appointment appointment = null;
        // A negative id returns null without querying; a non-negative id with no matching row also
        // gives null.
        if (eventId >= 0) {
            Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, null,
                    CalendarContract.Events._ID + " = " + eventId, null, null);
            if (cursor.moveToFirst()) {
                appointment = new Appointment(eventId);
                appointment.fromDate = new Date(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART)));
                appointment.toDate = new Date(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND)));
                // Only the time range is read; the message is always empty, whatever the event's
                // description holds.
                appointment.message = "";
            }
            cursor.close();
        }
        return appointment;
    }

    public static final int CALENDAR_RESULT = 2001;

    public static Appointment startAddEventForResult(Activity context) {
        return startAddEventForResult(context, null);
    }

    public static Appointment startAddEventForResult(Activity context, BaseFragment fragment) {
        Appointment appointment = null;
        try {
            // The placeholder lasts ten minutes, starting from getToday, which is 06:00 plus the
            // DateUtils offset.
            appointment = EventUtils.insertCalendarEvent(context.getContentResolver(), DateUtils.getToday().getTime(),
                    DateUtils.getToday().getTime() + 10 * 60 * 1000L, "");
            if (appointment == null) {
                return null;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW).setData(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, appointment.getId()));

            // When a fragment is given, the request goes through it; otherwise it goes through the
            // activity. Both use CALENDAR_RESULT so the result handler can recognise the reply.
            if (fragment != null) {
                fragment.startActivityForResultChildFragmentFix(intent, CALENDAR_RESULT);
            } else {
                context.startActivityForResult(intent, CALENDAR_RESULT);
            }

        } catch (ActivityNotFoundException e) {
            // When no app handles the view intent, the caller gets null, though the event inserted
            // above stays in the calendar.
            e.printStackTrace();
            Toast.makeText(context, "No programs registered to add calendar entries too", Toast.LENGTH_SHORT).show();
            appointment = null;
        }
        return appointment;
    }

    // Add event directly without user interaction
    public static Appointment insertCalendarEvent(ContentResolver cr, long start, long end, String description) {
        ContentValues values = new ContentValues();
        // The calendar id is fixed at 1, and the event's timezone is the device's current one.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        // No uri when the insert fails, e.g. when the device has no calendar with id 1.
        if (uri == null) {
            return null;
        }
        long eventId = ContentUris.parseId(uri);

        // Reads the new row back so the returned Appointment holds the times the provider stored.
        return EventUtils.getAppointmentFrom(cr, eventId);
    }
}
