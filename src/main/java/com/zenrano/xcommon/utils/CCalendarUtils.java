package com.zenrano.xcommon.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Dates and times to and from the strings that the database and the screens use.
 *
 * Dates are stored as "yyyy-MM-dd HH:mm:ss" strings, in the dates reference timezone of the
 * installation (xstudio.conf, "GMT+01:00" and the like), set once at start-up by
 * setDefaultTimezone(). A "timezoned" calendar is a calendar in that reference timezone.
 * The strings of the date choosers ("no timezone") are in the local timezone of the JVM.
 * Milliseconds times are plain epoch times (UTC); the "UTC" strings are written in UTC.
 */
public class CCalendarUtils
{
    // formats of the strings
    public static final String DATE_TIME_FORMAT        = "yyyy-MM-dd HH:mm:ss";
    /**
     * Milliseconds follow a colon, not a dot; stringToCalendar tells the two apart by the
     * character after the seconds.
     */
    public static final String DATE_TIME_MILLIS_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
    public static final String DATE_FORMAT             = "yyyy-MM-dd";
    public static final String TIME_FORMAT             = "HH:mm:ss";
    public static final String FILE_NAME_FORMAT        = "yyyy-MM-dd_HH-mm-ss";
    public static final String VERY_SIMPLE_FORMAT      = "EEE dd/MM";
    public static final String EXTREMELY_SIMPLE_FORMAT = "dd";
    /**
     * The quotes make 'T' and 'Z' literal; the 'Z' is only true when the formatter is in UTC.
     */
    public static final String ISO8601_UTC_FORMAT      = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    // dates reference timezone (the JVM's own until setDefaultTimezone is called)
    private static TimeZone referenceTimeZone = TimeZone.getDefault();

    /**
     * Difference in milliseconds between the local timezone and the reference timezone. Added to the
     * time of a calendar parsed without timezone (stringToCalendar(s, false)) from a stored date, it
     * gives the real time of that date.
     */
    public static long TIMEZONE_DECAY = 0L;

    // bounds used when a period has no start or no stop date
    public static final Calendar UNKNOWN_START_DATE = fixedCalendar(1970, Calendar.JANUARY, 1, 0, 0, 0);
    /**
     * Both bounds are in the local timezone, built once when the class loads.
     */
    public static final Calendar UNKNOWN_STOP_DATE  = fixedCalendar(2999, Calendar.DECEMBER, 31, 23, 59, 59);

    // duration units, largest first
    private static final long   MILLIS_SECOND = 1000L;
    private static final long   MILLIS_MINUTE = 60L * MILLIS_SECOND;
    private static final long   MILLIS_HOUR   = 60L * MILLIS_MINUTE;
    private static final long   MILLIS_DAY    = 24L * MILLIS_HOUR;
    private static final long[]   DURATION_UNITS_MILLIS = { MILLIS_DAY, MILLIS_HOUR, MILLIS_MINUTE, MILLIS_SECOND, 1L };
    private static final String[] DURATION_UNITS_NAMES  = { "d", "h", "m", "s", "ms" };


    /**
     * clear() first, so the milliseconds and the other fields are 0 rather than those of the
     * current time.
     */
    private static Calendar fixedCalendar(int pYear, int pMonth, int pDay, int pHour, int pMinute, int pSecond)
    {
        Calendar lCalendar = Calendar.getInstance();
        lCalendar.clear();
        lCalendar.set(pYear, pMonth, pDay, pHour, pMinute, pSecond);
        return lCalendar;
    }

    private static SimpleDateFormat format(String pPattern, TimeZone pTimeZone)
    {
        // A new formatter on each call, since a SimpleDateFormat is not safe to share between
        // threads.
        SimpleDateFormat lFormat = new SimpleDateFormat(pPattern);
        lFormat.setTimeZone(pTimeZone);
        // Non-lenient: "2020-02-30" is rejected rather than rolled over into March.
        lFormat.setLenient(false);
        return lFormat;
    }

    // ---------------------------------------------------------------------------------------------
    // timezone

    /**
     * Sets the dates reference timezone (e.g. "GMT+01:00"). An empty or null id keeps the local
     * timezone.
     */
    public static void setDefaultTimezone(String pTimezoneId)
    {
        // An id that TimeZone does not recognise gives GMT, not the local timezone.
        if (pTimezoneId != null && pTimezoneId.trim().length() > 0) {
            referenceTimeZone = TimeZone.getTimeZone(pTimezoneId.trim());
        }
        else {
            referenceTimeZone = TimeZone.getDefault();
        }
        long lNow = System.currentTimeMillis();
        // Offsets are taken at the moment of the call, with the daylight saving state of that
        // moment; e.g. local GMT+02:00 and reference GMT+01:00 give 3600000.
        TIMEZONE_DECAY = TimeZone.getDefault().getOffset(lNow) - referenceTimeZone.getOffset(lNow);
    }

    /** The current time, in the dates reference timezone. */
    public static Calendar getTimezonedInstance()
    {
        return Calendar.getInstance(referenceTimeZone);
    }

    /** The current time, in the local timezone. */
    public static Calendar getInstance()
    {
        return Calendar.getInstance();
    }

    // ---------------------------------------------------------------------------------------------
    // current time

    /** The current time as stored in the database ("yyyy-MM-dd HH:mm:ss", reference timezone). */
    public static String getCurrentTime()
    {
        return calendarToString(getTimezonedInstance());
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss" in UTC. */
    public static String getCurrentTimeUTC()
    {
        // Same pattern as the stored dates; only the timezone differs.
        return format(DATE_TIME_FORMAT, UTC).format(new Date());
    }

    public static long getCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /** The current epoch time (epoch times are UTC). */
    public static long getCurrentTimeMillisUTC()
    {
        // Same value as getCurrentTimeMillis: an epoch time carries no timezone.
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------------------------------------
    // calendar to string

    /** "yyyy-MM-dd HH:mm:ss" in the calendar's own timezone (null for a null calendar). */
    public static String calendarToString(Calendar pCalendar)
    {
        if (pCalendar == null) {
            return null;
        }
        // The calendar's own timezone is used, so a calendar from stringToCalendar gives back its
        // original string.
        return format(DATE_TIME_FORMAT, pCalendar.getTimeZone()).format(pCalendar.getTime());
    }

    /** "yyyy-MM-dd" in the calendar's own timezone. */
    public static String calendarToSimpleString(Calendar pCalendar)
    {
        if (pCalendar == null) {
            return null;
        }
        return format(DATE_FORMAT, pCalendar.getTimeZone()).format(pCalendar.getTime());
    }

    /** Short day header of the week calendars, e.g. "Mon 07/12". */
    public static String calendarToVerySimpleString(Calendar pCalendar)
    {
        // pCalendar must not be null here, unlike in calendarToString.
        return format(VERY_SIMPLE_FORMAT, pCalendar.getTimeZone()).format(pCalendar.getTime());
    }

    /** Day of the month only ("07"), for the narrow columns of the month calendars. */
    public static String calendarToExtremelySimpleString(Calendar pCalendar)
    {
        return format(EXTREMELY_SIMPLE_FORMAT, pCalendar.getTimeZone()).format(pCalendar.getTime());
    }

    /** "yyyy-MM-dd_HH-mm-ss": a date that a file name can hold. */
    public static String calendarToStringForFileName(Calendar pCalendar)
    {
        // Dashes and an underscore replace the spaces and colons, e.g. "2020-12-31_23-59-59".
        return format(FILE_NAME_FORMAT, pCalendar.getTimeZone()).format(pCalendar.getTime());
    }

    /** "yyyy-MM-dd" of a date chosen on screen (local timezone). */
    public static String dateToSimpleString(Date pDate)
    {
        return format(DATE_FORMAT, TimeZone.getDefault()).format(pDate);
    }

    /** "yyyy-MM-dd HH:mm:ss" of a date chosen on screen, kept as is (local timezone). */
    public static String dateToStringNoTimezone(Date pDate)
    {
        // The clock time shown on screen is written unchanged, not converted to the reference
        // timezone.
        return format(DATE_TIME_FORMAT, TimeZone.getDefault()).format(pDate);
    }

    /** The date part of a "yyyy-MM-dd HH:mm:ss" string (the string itself if shorter). */
    public static String dateTimetoDate(String pDateTime)
    {
        // Only the first 10 characters: "2020-12-31 23:59:59" gives "2020-12-31"; shorter or null
        // strings come back unchanged.
        if (pDateTime == null || pDateTime.length() < 10) {
            return pDateTime;
        }
        return pDateTime.substring(0, 10);
    }

    // ---------------------------------------------------------------------------------------------
    // string to calendar

    /** Parses a stored date (reference timezone); see stringToCalendar(String, boolean). */
    public static Calendar stringToCalendar(String pDate)
    {
        return stringToCalendar(pDate, true);
    }

    /**
     * Parses "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss:SSS" or
     * "yyyy-MM-dd HH:mm:ss.S..." (database timestamps, "T" accepted between date and time).
     *
     * @param pDate      the string
     * @param pTimezoned true: the string is in the dates reference timezone; false: it is taken as
     *                   is, in the local timezone
     * @return the calendar, or null if the string is null or not a date
     */
    public static Calendar stringToCalendar(String pDate, boolean pTimezoned)
    {
        if (pDate == null) {
            return null;
        }
        // Trimmed, and a 'T' between date and time becomes a space; a date string holds no other
        // letter.
        String lStrDate = pDate.trim().replace('T', ' ');
        TimeZone lTimeZone = pTimezoned ? referenceTimeZone : TimeZone.getDefault();

        String lPattern;
        // The pattern is chosen by length: 10 for the date only, 19 for date and time.
        if (lStrDate.length() == 10) {
            lPattern = DATE_FORMAT;
        }
        else if (lStrDate.length() == 19) {
            lPattern = DATE_TIME_FORMAT;
        }
        else if (lStrDate.length() > 20 && lStrDate.charAt(19) == ':') {
            // e.g. "2020-12-31 23:59:59:123456" is cut to its first 23 characters, "2020-12-31
            // 23:59:59:123".
            lPattern = DATE_TIME_MILLIS_FORMAT;
            lStrDate = lStrDate.length() > 23 ? lStrDate.substring(0, 23) : lStrDate;
        }
        else if (lStrDate.length() > 20 && lStrDate.charAt(19) == '.') {
            // database timestamp: the fraction of second is dropped
            lPattern = DATE_TIME_FORMAT;
            // e.g. "2020-12-31 23:59:59.0" keeps "2020-12-31 23:59:59".
            lStrDate = lStrDate.substring(0, 19);
        }
        else {
            // Any other length (20, or a longer string without ':' or '.' after the seconds) is
            // not a date.
            return null;
        }

        try {
            Date lDate = format(lPattern, lTimeZone).parse(lStrDate);
            // The calendar is in the zone used to parse, so its fields match the string.
            Calendar lCalendar = Calendar.getInstance(lTimeZone);
            lCalendar.setTime(lDate);
            return lCalendar;
        }
        catch (ParseException e) {
            // A string of the right length that is not a valid date, e.g. "2020-13-01", also gives
            // null.
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // milliseconds

    public static Calendar millisTimeToCalendar(long pMillisTime)
    {
        // In the reference timezone, so its fields read as millisTimeToDateString writes them.
        Calendar lCalendar = getTimezonedInstance();
        lCalendar.setTimeInMillis(pMillisTime);
        return lCalendar;
    }

    /** "yyyy-MM-dd HH:mm:ss" in the reference timezone, as the database stores it. */
    public static String millisTimeToDateString(long pMillisTime)
    {
        return format(DATE_TIME_FORMAT, referenceTimeZone).format(new Date(pMillisTime));
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC. */
    public static String millisTimeUTCToDateString(long pMillisTime)
    {
        return format(DATE_TIME_FORMAT, UTC).format(new Date(pMillisTime));
    }

    /** ISO 8601 in UTC, e.g. "2020-12-31T23:59:59Z" (REST APIs of the bug trackers). */
    public static String millisTimeUTCToIso8601String(long pMillisTime)
    {
        return format(ISO8601_UTC_FORMAT, UTC).format(new Date(pMillisTime));
    }

    /** "yyyy-MM-dd" in the reference timezone. */
    public static String millisTimeToDateSimpleString(long pMillisTime)
    {
        return format(DATE_FORMAT, referenceTimeZone).format(new Date(pMillisTime));
    }

    /** "HH:mm:ss" in the reference timezone. */
    public static String millisTimeToTimeSimpleString(long pMillisTime)
    {
        return format(TIME_FORMAT, referenceTimeZone).format(new Date(pMillisTime));
    }

    // ---------------------------------------------------------------------------------------------
    // durations

    /** A duration as "1d 2h 3m 4s 5ms" (units that are 0 are left out; "0ms" for nothing). */
    public static String millisTimeToDurationString(long pMillisTime)
    {
        return millisTimeToDurationString(pMillisTime, false, true);
    }

    /**
     * A duration as "1d 2h 3m 4s 5ms", the units that are 0 left out.
     *
     * @param pDaysOnly  true: only the whole days ("" for less than a day)
     * @param pWithMillis false: no milliseconds
     */
    public static String millisTimeToDurationString(long pMillisTime, boolean pDaysOnly, boolean pWithMillis)
    {
        StringBuilder lDuration = new StringBuilder();
        // A negative duration gets its sign once, in front: -90000 gives "-1m 30s".
        if (pMillisTime < 0) {
            lDuration.append("-");
            pMillisTime = -pMillisTime;
        }
        // How many units to go through: 1 for days only, 5 with milliseconds, 4 without.
        int lNbUnits = pDaysOnly ? 1 : (pWithMillis ? DURATION_UNITS_MILLIS.length : DURATION_UNITS_MILLIS.length - 1);
        long lRest = pMillisTime;
        boolean lHasUnit = false;
        for (int i = 0; i < lNbUnits; i++) {
            // Each unit takes the whole part and leaves the remainder to the next; e.g. 93784005
            // gives "1d 2h 3m 4s 5ms".
            long lValue = lRest / DURATION_UNITS_MILLIS[i];
            lRest = lRest % DURATION_UNITS_MILLIS[i];
            if (lValue > 0) {
                if (lHasUnit) {
                    lDuration.append(" ");
                }
                lDuration.append(lValue).append(DURATION_UNITS_NAMES[i]);
                lHasUnit = true;
            }
        }
        // Nothing above zero gives "0ms", or "0s" without milliseconds, even when a remainder
        // under a second was dropped (999 ms gives "0s").
        if (!lHasUnit) {
            // Days only: less than a day gives "", not "0d".
            if (pDaysOnly) {
                return "";
            }
            return "0" + DURATION_UNITS_NAMES[lNbUnits - 1];
        }
        return lDuration.toString();
    }

    /** An estimated (or summed) duration: as millisTimeToDurationString, without milliseconds. */
    public static String millisTimeToEstimatedDurationString(long pMillisTime)
    {
        return millisTimeToDurationString(pMillisTime, false, false);
    }

    /**
     * A duration given in seconds, as "1d 2h 3m 4s".
     *
     * @param pDaysOnly true: only the whole days
     */
    public static String secondTimeToDurationString(long pSecondTime, boolean pDaysOnly)
    {
        // Seconds become milliseconds first; the milliseconds unit is off, since there are none.
        return millisTimeToDurationString(pSecondTime * MILLIS_SECOND, pDaysOnly, false);
    }

    /** Number of whole days of a duration. */
    public static int millisTimeToDurationDays(long pMillisTime)
    {
        // Truncated toward zero: 1.9 days gives 1, -1.9 days gives -1.
        return (int) (pMillisTime / MILLIS_DAY);
    }

    /**
     * Parses a duration written as by millisTimeToDurationString ("1d 2h 30m", "45s", "250ms"; the
     * spaces are optional).
     *
     * @return the duration in milliseconds, 0 for an empty string, -1 if it is not a duration
     */
    public static long durationStringToMillisTime(String pDuration)
    {
        if (pDuration == null) {
            return -1;
        }
        String lStrDuration = pDuration.trim().toLowerCase();
        if (lStrDuration.length() == 0) {
            return 0;
        }
        // "ms" is tried before "m", so "5ms" reads as milliseconds, not 5 minutes followed by a
        // stray "s".
        java.util.regex.Matcher lMatcher = java.util.regex.Pattern.compile("\\s*(\\d+)\\s*(ms|d|h|m|s)").matcher(lStrDuration);
        long lMillis = 0;
        int lEnd = 0;
        while (lMatcher.find()) {
            // Each match must start where the last one ended, so text between two units, e.g. "1h
            // x 2m", makes the whole string invalid.
            if (lMatcher.start() != lEnd) {
                return -1;
            }
            lEnd = lMatcher.end();
            long lValue = Long.parseLong(lMatcher.group(1));
            String lUnit = lMatcher.group(2);
            for (int i = 0; i < DURATION_UNITS_NAMES.length; i++) {
                if (DURATION_UNITS_NAMES[i].equals(lUnit)) {
                    // A repeated unit is added up: "1h 1h" gives 7200000.
                    lMillis += lValue * DURATION_UNITS_MILLIS[i];
                }
            }
        }
        // Text after the last unit, e.g. "1h 5", is invalid too; a string with no unit at all
        // fails here with lEnd at 0.
        if (lEnd != lStrDuration.length()) {
            return -1;
        }
        return lMillis;
    }

    /** Same as durationStringToMillisTime, in seconds (-1 if it is not a duration). */
    public static long durationStringToSecondTime(String pDuration)
    {
        long lMillis = durationStringToMillisTime(pDuration);
        if (lMillis < 0) {
            return -1;
        }
        // Truncated to whole seconds: "1500ms" gives 1.
        return lMillis / MILLIS_SECOND;
    }

    /**
     * Time left for a progress, at the pace so far.
     *
     * @param pCurrent     items done
     * @param pTotal       items to do
     * @param pElapsedTime time spent so far (ms)
     * @return the estimated time left (ms), -1 while nothing is done
     */
    public static long calculateExtimatedTimeLeft(long pCurrent, long pTotal, long pElapsedTime)
    {
        // With nothing done there is no pace to extrapolate from, and no division by zero.
        if (pCurrent <= 0) {
            return -1;
        }
        if (pCurrent >= pTotal) {
            return 0;
        }
        // Computed in double so the product can't overflow a long; e.g. 25 of 100 done in 10000 ms
        // gives 10000 * 75 / 25 = 30000.
        return (long) ((double) pElapsedTime * (pTotal - pCurrent) / pCurrent);
    }

    // ---------------------------------------------------------------------------------------------
    // schedules and working days

    /**
     * Next run of a schedule, in the reference timezone.
     *
     * @param pWeekDays days of the week, as the week day selector gives them: Calendar.DAY_OF_WEEK
     *                  numbers separated by commas (e.g. "2,3,4,5,6")
     * @param pTime     time of the day, "HH:mm:ss" or "HH:mm"
     * @return the first such day and time after now, or null if no day is given or the time is invalid
     */
    public static Calendar computeNextOccurence(String pWeekDays, String pTime)
    {
        if (pWeekDays == null || pTime == null) {
            return null;
        }
        Vector lDays = new Vector();
        // Bad entries are skipped one by one, so "2,x,4" keeps 2 and 4.
        for (String lDay : pWeekDays.split(",")) {
            try {
                lDays.add(Integer.valueOf(lDay.trim()));
            }
            catch (NumberFormatException e) {
                // not a day: skipped, as the week day selector does
            }
        }
        if (lDays.isEmpty()) {
            return null;
        }
        // "HH" alone is accepted too; minutes and seconds then default to 0.
        String[] lTimeParts = pTime.trim().split(":");
        int lHour, lMinute, lSecond;
        try {
            lHour = Integer.parseInt(lTimeParts[0].trim());
            lMinute = lTimeParts.length > 1 ? Integer.parseInt(lTimeParts[1].trim()) : 0;
            lSecond = lTimeParts.length > 2 ? Integer.parseInt(lTimeParts[2].trim()) : 0;
        }
        catch (NumberFormatException e) {
            return null;
        }

        Calendar lNow = getTimezonedInstance();
        // A copy, so lNow stays the point to compare with.
        Calendar lNext = (Calendar) lNow.clone();
        lNext.set(Calendar.HOUR_OF_DAY, lHour);
        lNext.set(Calendar.MINUTE, lMinute);
        lNext.set(Calendar.SECOND, lSecond);
        lNext.set(Calendar.MILLISECOND, 0);
        // today (if the time is still to come) and the next 7 days
        for (int i = 0; i <= 7; i++) {
            // after(), not !before(): a time equal to now is not a next run.
            if (lNext.after(lNow) && lDays.contains(Integer.valueOf(lNext.get(Calendar.DAY_OF_WEEK)))) {
                return lNext;
            }
            // Eight days in all are tried, so when only today's weekday is chosen and its time has
            // passed, the same weekday next week is found.
            lNext.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }

    /**
     * Number of working days from pStart to pEnd, both included.
     *
     * @param pNonWorkingDays the days of the week not worked (Integer Calendar.DAY_OF_WEEK numbers)
     */
    public static int computeWorkingDaysDuration(Vector pNonWorkingDays, Calendar pStart, Calendar pEnd)
    {
        if (pStart == null || pEnd == null) {
            return 0;
        }
        // The start is cut to midnight so the last day counts even when pEnd is earlier in its day
        // than pStart; e.g. Mon 15:00 to Tue 10:00 gives 2.
        Calendar lDay = (Calendar) pStart.clone();
        lDay.set(Calendar.HOUR_OF_DAY, 0);
        lDay.set(Calendar.MINUTE, 0);
        lDay.set(Calendar.SECOND, 0);
        lDay.set(Calendar.MILLISECOND, 0);
        int lNbDays = 0;
        // A pEnd before the start day gives 0.
        while (!lDay.after(pEnd)) {
            // A null list means every day is worked.
            if (pNonWorkingDays == null || !pNonWorkingDays.contains(Integer.valueOf(lDay.get(Calendar.DAY_OF_WEEK)))) {
                lNbDays++;
            }
            lDay.add(Calendar.DAY_OF_MONTH, 1);
        }
        return lNbDays;
    }
}
