/*
 * Date helpers built around a shifted "today". getToday pins the current date to 06:00 and adds a
 * static millisecond offset managed by setOffset, incDateOffset and resetOffset.
 * dateStringFromHalfDayIndex compares against that shifted day. The class also gives an age in
 * whole years and a morning or evening slot taken from the real clock.
 */
package com.elvilor.effaclar.utils;

import android.content.Context;

import com.elvilor.effaclar.model.profile.MedicineFrequency;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Counts the calendar-year difference, adds one once the birthday has been reached this year,
     * then subtracts one. For someone born 15 June 2000, this gives 19 on 10 March 2020 and 20 on
     * 20 June 2020.
     */
    public static int getAgeInYears(Calendar cal) {
        Calendar today = Calendar.getInstance();
        int diff = today.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
        if(today.get(Calendar.MONTH) > cal.get(Calendar.MONTH)) {
            ++diff;
        }
        else if(today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
            if (today.get(Calendar.DAY_OF_MONTH) >= cal.get(Calendar.DAY_OF_MONTH) )
                ++diff;
        }

        return diff != 0 ? diff - 1 : 1;
    }

    public static MedicineFrequency getTimeOfDay() {
        MedicineFrequency ret;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 15 through 22 count as evening; 23:00 to 14:59 count as morning.
        if(hour>14 && hour<23) {
            ret = MedicineFrequency.EVENING;
        }
        else {
            ret = MedicineFrequency.MORNING;
        }
        return ret;
    }

    /**
     * Shared by every caller in the process; this class only keeps it in memory.
     */
    private static long offset = 0;

    public static void setOffset(long offset) {
        DateUtils.offset = offset;
    }

    // shifts "today" by half a day
    public static void incDateOffset() {
        // Adds 43,200,000 ms, so two calls move getToday to the next day's 06:00.
        offset += 3600 * 12 * 1000;
    }
    public static void resetOffset() {offset=0;}

    public static long getOffset() {return offset;}

    private static Date getDateWithoutTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Sets 06:00 rather than midnight, so one half-day offset lands at 18:00 on the same date.
        cal.set(Calendar.HOUR_OF_DAY, 6);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date getToday() {
        Date today = getDateWithoutTime(new Date());
        today.setTime(today.getTime() + offset);
        return today;
    }

    public static String dateStringFromHalfDayIndex(Context context, int dayNo) {

        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(getToday());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(SharedPreferencesUtils.getInitialDate(context));

        // There are two indexes per day counted from the initial date: index 5 falls two days
        // later, and its odd remainder marks it as the evening.
        calendar.add(Calendar.DAY_OF_MONTH, dayNo / 2);

        Calendar yesterdayCal = (Calendar) todayCal.clone();
        yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);

        String dateString;
        // The year is compared too, so December 31st is yesterday on January 1st.
        if(calendar.get(Calendar.YEAR) == yesterdayCal.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == yesterdayCal.get(Calendar.DAY_OF_YEAR)) {
            if(dayNo%2==0) {
                dateString = "HIER MATIN";
            }
            else {
                dateString = "HIER SOIR";
            }
        }
        else if(calendar.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)) {
            if(dayNo%2==0) {
                dateString = "CE MATIN";
            }
            else {
                dateString = "CE SOIR";
            }
        }
        else {
            // getWeekdays is indexed by the Calendar day constants, which start at 1, and
            // getMonths by the zero-based month, so both can be used directly. For example,
            // Wednesday 4 March with an even index gives "MERCREDI 4 MARS (MAT.)".
            dateString = new DateFormatSymbols(Locale.FRENCH).getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)].toUpperCase();
            dateString += " ";
            dateString += calendar.get(Calendar.DAY_OF_MONTH);
            dateString += " ";
            dateString += new DateFormatSymbols(Locale.FRENCH).getMonths()[calendar.get(Calendar.MONTH)].toUpperCase();
            if(dayNo%2==0) {
                dateString += " (MAT.)";
            }
            else {
                dateString += " (SOIR)";
            }
        }

        return dateString;
    }
}
