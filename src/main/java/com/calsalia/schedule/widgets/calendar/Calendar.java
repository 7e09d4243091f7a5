/*
 * Value object for one grid cell. Setters fix the date, fill derives the month, today, weekend and
 * lunar fields from it, and mark copies schedule markers from a matching day. equals and hashCode
 * use only year, month and day, which lets an instance act as its own key in the shared marker
 * map.
 */
package com.calsalia.schedule.widgets.calendar;

import java.util.Locale;

/**
 * 日历中的一天，带农历、节气和日程标记；年、月、日相同即视为同一天
 */
public class Calendar {

    private int year;
    private int month;
    private int day;
    private boolean currentMonth;
    private boolean currentDay;
    private boolean weekend;
    private String lunar;
    private String solarTerm;
    private String scheme;
    private String schemeType;
    private int schemeColor;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public boolean isWeekend() {
        return weekend;
    }

    public String getLunar() {
        return lunar;
    }

    public String getSolarTerm() {
        return solarTerm;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getSchemeType() {
        return schemeType;
    }

    public void setSchemeType(String schemeType) {
        this.schemeType = schemeType;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    /**
     * 以本日期为一个格子：是否属于显示的月份、是否今天、周末、农历和节气
     */
    void fill(int shownMonth, Calendar today) {
        // Only the month number is compared, not the year; a shownMonth of 0 never matches, so
        // every cell built with it counts as another month.
        currentMonth = month == shownMonth;
        currentDay = equals(today);
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear resets the time fields, so the Date passed to the lunar code sits at midnight and
        // the weekday depends only on the date.
        c.clear();
        // java.util.Calendar months are zero-based, hence month - 1.
        c.set(year, month - 1, day);
        int week = c.get(java.util.Calendar.DAY_OF_WEEK);
        weekend = week == java.util.Calendar.SATURDAY || week == java.util.Calendar.SUNDAY;
        solarTerm = LunarCalendar.solarTerm(year, month, day);
        // On a solar term day, the term name replaces the lunar date text.
        lunar = solarTerm != null ? solarTerm : LunarCalendar.lunarText(c.getTime());
    }

    /**
     * 带上标记日的标记
     */
    void mark(Calendar schemeDay) {
        // A null argument wipes any earlier marker, so re-marking a day that has no schedule
        // clears it.
        scheme = schemeDay == null ? null : schemeDay.scheme;
        schemeType = schemeDay == null ? null : schemeDay.schemeType;
        schemeColor = schemeDay == null ? 0 : schemeDay.schemeColor;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar c = (Calendar) o;
        return year == c.year && month == c.month && day == c.day;
    }

    @Override
    public int hashCode() {
        // Packs the date into one decimal number, so month 3 and day 5 of year Y give Y * 10000 +
        // 305; equal dates always give equal codes.
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        // The fixed CHINA locale keeps the digits ASCII whatever the device locale is; null
        // markers print as the text null.
        return String.format(Locale.CHINA, "%04d-%02d-%02d %s/%s", year, month, day, schemeType, scheme);
    }
}
