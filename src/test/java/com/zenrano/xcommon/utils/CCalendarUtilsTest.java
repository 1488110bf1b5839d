/*
 * Checks CCalendarUtils date parsing, formatting, duration text, working-day counts and
 * next-occurrence times. Most date checks set a reference timezone through setDefaultTimezone, so
 * results do not depend on the machine's zone. An After method clears the zone after each test.
 */
package com.zenrano.xcommon.utils;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class CCalendarUtilsTest
{
    /**
     * Clears the reference timezone, so a zone set by one test does not carry into the next.
     */
    @After
    public void resetTimezone()
    {
        CCalendarUtils.setDefaultTimezone(null);
    }

    @Test
    public void storedDatesRoundTripInTheReferenceTimezone()
    {
        // GMT+05:30 is used so that UTC results differ from the reference time by five and a half
        // hours.
        CCalendarUtils.setDefaultTimezone("GMT+05:30");
        Calendar lCalendar = CCalendarUtils.stringToCalendar("2020-12-31 23:59:59");
        assertEquals(TimeZone.getTimeZone("GMT+05:30"), lCalendar.getTimeZone());
        assertEquals("2020-12-31 23:59:59", CCalendarUtils.calendarToString(lCalendar));
        // 23:59:59 at GMT+05:30 minus 5h30 gives 18:29:59 UTC.
        assertEquals("2020-12-31 18:29:59", CCalendarUtils.millisTimeUTCToDateString(lCalendar.getTimeInMillis()));
        assertEquals("2020-12-31T18:29:59Z", CCalendarUtils.millisTimeUTCToIso8601String(lCalendar.getTimeInMillis()));
        // Without UTC, the millis are formatted in the reference zone, which gives back the
        // original text.
        assertEquals("2020-12-31 23:59:59", CCalendarUtils.millisTimeToDateString(lCalendar.getTimeInMillis()));
        assertEquals("2020-12-31", CCalendarUtils.calendarToSimpleString(lCalendar));

        // the same text taken as local time differs from the real time by TIMEZONE_DECAY
        Calendar lLocal = CCalendarUtils.stringToCalendar("2020-12-31 23:59:59", false);
        // Passing false to stringToCalendar reads the same text as local time, and its instant
        // differs by TIMEZONE_DECAY.
        assertEquals(lCalendar.getTimeInMillis(), lLocal.getTimeInMillis() + CCalendarUtils.TIMEZONE_DECAY);
        assertEquals("2020-12-31 23:59:59", CCalendarUtils.calendarToString(lLocal));
    }

    @Test
    public void acceptedAndRejectedDateStrings()
    {
        // A date with no time reads as midnight.
        assertEquals("2020-12-31 00:00:00", CCalendarUtils.calendarToString(CCalendarUtils.stringToCalendar("2020-12-31")));
        // A colon-separated fourth field is read as milliseconds, so ":001" gives 1.
        assertEquals(1, CCalendarUtils.stringToCalendar("2020-12-31 23:59:59:001").get(Calendar.MILLISECOND));
        assertEquals("2020-12-31 23:59:59", CCalendarUtils.calendarToString(CCalendarUtils.stringToCalendar("2020-12-31 23:59:59.0")));
        // Month 13 and day 45 are rejected instead of rolling over, and day-first text is rejected
        // as well.
        assertNull(CCalendarUtils.stringToCalendar("2020-13-45"));
        assertNull(CCalendarUtils.stringToCalendar("31/12/2020"));
        assertNull(CCalendarUtils.stringToCalendar(null));
        assertEquals("2020-12-31", CCalendarUtils.dateTimetoDate("2020-12-31 10:00:00"));
    }

    @Test
    public void durationsRoundTrip()
    {
        // 2 × 86400000 + 3 × 3600000 + 4 × 60000 + 5000 + 6 gives 183845006 ms.
        long lMillis = 2 * 86400000L + 3 * 3600000L + 4 * 60000L + 5000L + 6L;
        assertEquals("2d 3h 4m 5s 6ms", CCalendarUtils.millisTimeToDurationString(lMillis));
        assertEquals(lMillis, CCalendarUtils.durationStringToMillisTime("2d 3h 4m 5s 6ms"));
        // With both flags false, the milliseconds part is dropped.
        assertEquals("2d 3h 4m 5s", CCalendarUtils.millisTimeToDurationString(lMillis, false, false));
        assertEquals("2d", CCalendarUtils.millisTimeToDurationString(lMillis, true, false));
        // With the first flag true, only the days part is kept, so one hour alone gives an empty
        // string.
        assertEquals("", CCalendarUtils.millisTimeToDurationString(3600000L, true, false));
        // A trailing space is accepted: 1 × 3600 + 30 × 60 gives 5400 seconds.
        assertEquals(5400, CCalendarUtils.durationStringToSecondTime("1h 30m "));
        // Text that is not in the unit format gives -1.
        assertEquals(-1, CCalendarUtils.durationStringToMillisTime("1 hour"));
        assertEquals("1h 30m", CCalendarUtils.secondTimeToDurationString(5400, false));
    }

    @Test
    public void workingDaysAndNextOccurence()
    {
        Vector lWeekEnd = new Vector();
        lWeekEnd.add(Integer.valueOf(Calendar.SATURDAY));
        lWeekEnd.add(Integer.valueOf(Calendar.SUNDAY));
        // Monday 2020-12-07 to Sunday 2020-12-13
        assertEquals(5, CCalendarUtils.computeWorkingDaysDuration(lWeekEnd,
                CCalendarUtils.stringToCalendar("2020-12-07"), CCalendarUtils.stringToCalendar("2020-12-13 23:59:59")));

        // The day is passed as the text of its Calendar constant, and the result is the next
        // Wednesday at 10:30 after now.
        Calendar lNext = CCalendarUtils.computeNextOccurence("" + Calendar.WEDNESDAY, "10:30:00");
        assertEquals(Calendar.WEDNESDAY, lNext.get(Calendar.DAY_OF_WEEK));
        assertEquals(10, lNext.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, lNext.get(Calendar.MINUTE));
        assertTrue(lNext.after(CCalendarUtils.getTimezonedInstance()));
        // An empty day string gives null.
        assertNull(CCalendarUtils.computeNextOccurence("", "10:30"));
    }
}
