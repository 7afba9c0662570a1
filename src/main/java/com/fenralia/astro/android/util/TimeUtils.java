/*
 * Shifts epoch-millisecond timestamps between UTC and a given time zone, sets calendars to noon,
 * formats day strings, and tests whether a calendar falls on today or tomorrow. toLocalTime and
 * toUTC both go through convertTime. convertTime adds the difference between the two zones'
 * offsets at the given instant.
 */
package com.fenralia.astro.android.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public static final TimeZone utcTZ = TimeZone.getTimeZone("UTC");

    public static final String DAY_FORMAT_TEMPLATE = "%02d-%02d-%04d";

    public static long toLocalTime(long utcTimeInMS, TimeZone localTZ) {
        return convertTime(utcTimeInMS, utcTZ, localTZ);
    }

    public static long toUTC(long timeInMs, TimeZone localTZ) {
        return convertTime(timeInMs, localTZ, utcTZ);
    }

    public static long convertTime(long timeInMs, TimeZone fromTZ, TimeZone toTZ) {
        return timeInMs + getTimeZoneOffset(timeInMs, fromTZ, toTZ);
    }

    /**
     * Both branches reduce to the target offset minus the source offset, each looked up at
     * timeInMs. Example: going from a zone at -3600000 to one at 7200000 gives 3600000 + 7200000 =
     * 10800000.
     */
    private static long getTimeZoneOffset(long timeInMs, TimeZone fromTZ, TimeZone toTZ) {
        int fromTZOffset = fromTZ.getOffset(timeInMs);

        int toTZOffset = toTZ.getOffset(timeInMs);
        if (fromTZOffset < 0) {
            toTZOffset = (toTZOffset > 0) ? toTZOffset : Math.abs(toTZOffset) * (-1);
            return Math.abs(fromTZOffset) + toTZOffset;
        } else {
            toTZOffset = (toTZOffset > 0) ? toTZOffset * (-1) : Math.abs(toTZOffset);
            return (fromTZOffset + toTZOffset) * (-1);
        }
    }

    /**
     * month uses Calendar's zero-based numbering, so 0 is January.
     */
    public static void initCalendarTimeToMidDay(Calendar calendar, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        initCalendarTimeToMidDay(calendar);
    }

    public static void initCalendarTimeToMidDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 12); //sets hour to noon
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static String getDateAsString(int year, int monthOfYear, int dayOfMonth) {
        // The month is shifted to one-based and every field is zero-padded, so day 5, monthOfYear
        // 0, year 999 gives "05-01-0999".
        return String.format(Locale.getDefault(), DAY_FORMAT_TEMPLATE, dayOfMonth, monthOfYear + 1, year);
    }

    public static boolean isToday(Calendar calendar) {
        // Today's fields come from the default time zone, while the argument's fields are read in
        // its own zone.
        Calendar todayCal = Calendar.getInstance(Locale.getDefault());
        return (todayCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
                && (todayCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
                && (todayCal.get(Calendar.DATE) == calendar.get(Calendar.DATE));
    }

    public static boolean isTomorrow(Calendar calendar) {
        Calendar todayCal = Calendar.getInstance(Locale.getDefault());
        // add rolls the month and year over, so the last day of a year is matched against the
        // first day of the next.
        todayCal.add(Calendar.DATE, 1);
        return (todayCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
                && (todayCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
                && (todayCal.get(Calendar.DATE) == calendar.get(Calendar.DATE));
    }
}
