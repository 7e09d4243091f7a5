/*
 * Shared state created by one CalendarView and handed to both grids. Its day factory turns a year,
 * month and day that may be out of range into a normalized cell with filled flags and a copied
 * marker.
 */
package com.calsalia.schedule.widgets.calendar;

import java.util.HashMap;
import java.util.Map;

/**
 * 日历各视图共享的状态：今天、选中的日子、标记日，以及年视图的文字样式
 */
final class CustomCalendarViewDelegate {

    private static final int YEAR_VIEW_DAY_TEXT_SIZE = 24;
    private static final int YEAR_VIEW_DAY_TEXT_COLOR = 0xFF333333;
    private static final int YEAR_VIEW_SCHEME_TEXT_COLOR = 0xFF32A0F0;

    final Calendar mCurrentDate = new Calendar();
    Calendar mSelectedCalendar;
    /**
     * The same Calendar serves as key and value; lookups rely on date-only equality, so a freshly
     * built cell finds its marker.
     */
    final Map<Calendar, Calendar> mSchemeDates = new HashMap<>();

    CustomCalendarViewDelegate() {
        // Today is read once, here at construction.
        java.util.Calendar now = java.util.Calendar.getInstance();
        mCurrentDate.setYear(now.get(java.util.Calendar.YEAR));
        mCurrentDate.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        mCurrentDate.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        mSelectedCalendar = day(mCurrentDate.getYear(), mCurrentDate.getMonth(), mCurrentDate.getDay(), mCurrentDate.getMonth());
    }

    /**
     * 一个日子格子，month 可越界（0 为上一年 12 月，13 为下一年 1 月），shownMonth 为所在月视图的月份
     */
    Calendar day(int year, int month, int day, int shownMonth) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // The lenient java.util.Calendar normalizes overflow: month 0 gives month 12 of the
        // previous year, day 0 the last day of the previous month, and day 32 of month 1 becomes
        // day 1 of month 2.
        c.clear();
        c.set(year, month - 1, day);
        Calendar calendar = new Calendar();
        calendar.setYear(c.get(java.util.Calendar.YEAR));
        calendar.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
        // fill must run after the normalized fields are set, because it derives the weekday and
        // lunar text from them.
        calendar.fill(shownMonth, mCurrentDate);
        // get returns null for unmarked days, which makes mark clear the marker fields.
        calendar.mark(mSchemeDates.get(calendar));
        return calendar;
    }

    int getYearViewDayTextSize() {
        return YEAR_VIEW_DAY_TEXT_SIZE;
    }

    int getYearViewDayTextColor() {
        return YEAR_VIEW_DAY_TEXT_COLOR;
    }

    int getYearViewSchemeTextColor() {
        return YEAR_VIEW_SCHEME_TEXT_COLOR;
    }
}
