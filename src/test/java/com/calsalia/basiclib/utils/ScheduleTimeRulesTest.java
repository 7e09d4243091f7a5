/*
 * Pins the date arithmetic of TimeUtils and the null-text rule of StringUtils as plain JUnit, with
 * no Android runtime. Each assertion is a worked example of an edge case the schedule code relies
 * on.
 */
package com.calsalia.basiclib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calsalia.basiclib.utils.time.TimeUtils;

import org.junit.Test;

/**
 * Rules the schedule screens build their month windows and repeat series on.
 */
public class ScheduleTimeRulesTest {

    @Test
    public void monthWindowsRollOverYears() {
        // Month 0 of 2019 rolls back to December 2018, and month 13 rolls forward to January 2020;
        // February of 2020 ends on the 29th.
        assertEquals("2018-12-01", TimeUtils.getFirstDayOfMonth(2019, 0));
        assertEquals("2020-01-31", TimeUtils.getLastDayOfMonth(2019, 13));
        assertEquals("2020-02-29", TimeUtils.getLastDayOfMonth(2020, 2));
        assertEquals("2019-03", TimeUtils.joinYearMonth(2019, 3));
    }

    @Test
    public void repeatStepsKeepTheTimeAndCompareStrictly() {
        assertEquals("2019-03-01 09:30:00", TimeUtils.addDay("2019-02-28 09:30:00", 1));
        // Adding a month to January 31 clamps to February 28 instead of spilling into March, and
        // the time of day is kept.
        assertEquals("2019-02-28 09:30:00", TimeUtils.addMonth("2019-01-31 09:30:00", 1));
        assertEquals("2019-01-15 09:30:00", TimeUtils.addWeek("2019-01-01 09:30:00", 2));
        assertTrue(TimeUtils.befor("2019-01-01 09:30:00", "2019-01-01 23:59:59"));
        // befor is strict: two equal timestamps are not before each other.
        assertFalse(TimeUtils.befor("2019-01-01 09:30:00", "2019-01-01 09:30:00"));
        assertTrue(TimeUtils.isSameDay("2019-01-01 00:00:00", "2019-01-01 23:59:59"));
        assertFalse(TimeUtils.isSameDay("2019-01-01 23:00:00", "2019-01-02 01:00:00"));
        // 08:00 to 10:30 is 9,000,000 ms, and in units of 3,600,000 ms that is 2.5, printed with
        // one decimal.
        assertEquals("2.5", TimeUtils.formatOneDecimal(
                TimeUtils.getTimeSpan("2019-01-01 08:00:00", "2019-01-01 10:30:00", 3600000)));
    }

    @Test
    public void serverNullTextCountsAsNoValue() {
        assertTrue(StringUtils.isNull(null));
        assertTrue(StringUtils.isNull(" "));
        // The literal text "null" counts as no value, the same as null or blank. repNull turns it
        // into an empty string and passes other text through unchanged.
        assertTrue(StringUtils.isNull("null"));
        assertEquals("", StringUtils.repNull("null"));
        assertEquals("lflx://login", StringUtils.repNull("lflx://login"));
    }
}
