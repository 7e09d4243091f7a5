/*
 * Checks CustomCalendarViewDelegate.day, which builds a calendar cell from a year, month and day
 * plus the month being shown. The assertions cover the lunar label, the solar-term name, the
 * weekend flag and a day number past the end of the month.
 */
package com.calsalia.schedule.widgets.calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The calendar's days: lunar dates, solar terms, weekends and rolling over months. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDaysTest {

    @Test
    public void lunarDatesSolarTermsAndRollOver() {
        CustomCalendarViewDelegate delegate = new CustomCalendarViewDelegate();
        assertEquals("初九", delegate.day(2026, 12, 17, 12).getLunar());
        assertEquals("冬至", delegate.day(2026, 12, 22, 12).getSolarTerm());
        // On a solar-term day getLunar gives the term's name in place of the lunar day.
        assertEquals("冬至", delegate.day(2026, 12, 22, 12).getLunar());
        assertEquals("立春", delegate.day(2027, 2, 4, 2).getSolarTerm());
        // On the first day of a lunar month the label is the month's name, not a day number.
        assertEquals("正月", delegate.day(2026, 2, 17, 2).getLunar());
        assertEquals("廿三", delegate.day(2026, 12, 1, 12).getLunar());
        assertEquals("三十", delegate.day(2026, 12, 8, 12).getLunar());

        // Day 32 of month 12 rolls over to the 1st of the next year's first month and is flagged
        // as outside the month shown.
        Calendar overflow = delegate.day(2026, 12, 32, 12);
        assertEquals("2027-1-1 false", overflow.getYear() + "-" + overflow.getMonth() + "-" + overflow.getDay() + " " + overflow.isCurrentMonth());
        assertTrue(delegate.day(2026, 12, 19, 12).isWeekend());
        assertTrue(!delegate.day(2026, 12, 18, 12).isWeekend());
    }
}
