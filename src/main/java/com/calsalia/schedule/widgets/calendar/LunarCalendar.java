/*
 * Static helpers that produce a cell's short lunar label. lunarText reads the lunar date through
 * Android's ICU ChineseCalendar, which needs API level 24 or newer. solarTerm computes solar term
 * days arithmetically from a table of per-term constants.
 */
package com.calsalia.schedule.widgets.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Date;

/**
 * 农历日期文字和二十四节气
 */
final class LunarCalendar {

    private static final String MONTHS = "正二三四五六七八九十冬腊";
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String NUMBERS = "一二三四五六七八九十";

    private static final String[] TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
            "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
    // 21 世纪各节气的 C 值：日 = [Y*0.2422 + C] - [Y/4]（Y 为年份后两位，一、二月用 Y-1 算闰年数）
    private static final double[] TERM_C = {5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37,
            7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94};

    private LunarCalendar() {
    }

    /**
     * 农历初一显示月份（如“正月”“闰四月”），其余显示日（如“初五”“廿三”）
     */
    static String lunarText(Date date) {
        ChineseCalendar c = new ChineseCalendar(date);
        int day = c.get(ChineseCalendar.DAY_OF_MONTH);
        if (day == 1) {
            // ICU Chinese months are zero-based, so month index 0 picks the first character of
            // MONTHS.
            int month = c.get(ChineseCalendar.MONTH);
            return (c.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + MONTHS.charAt(month) + "月";
        }
        // Round days get their own two-character form, since a tens prefix plus a units digit
        // cannot express them.
        if (day == 10 || day == 20 || day == 30) {
            return (day == 10 ? "初" : day == 20 ? "二" : "三") + "十";
        }
        // Day 15 takes TENS[1] and NUMBERS index 4; day 1 and the days ending in 0 were handled
        // above, so day % 10 - 1 stays between 0 and 8.
        return TENS[day / 10] + NUMBERS.charAt(day % 10 - 1);
    }

    /**
     * 当天是节气时返回节气名，否则 null（2001 至 2099 年）
     */
    static String solarTerm(int year, int month, int day) {
        // The constants only fit this century, so other years report no term.
        if (year < 2001 || year > 2099) {
            return null;
        }
        int y = year % 100;
        // Each month holds exactly two terms, at indexes 2(month - 1) and 2(month - 1) + 1; month
        // 3 checks indexes 4 and 5.
        for (int i = (month - 1) * 2; i < month * 2; i++) {
            // Indexes 0 to 3 fall in months 1 and 2 and use Y - 1 for the leap count. For year
            // 2021 at index 5: (int)(21 * 0.2422 + 20.646) = 25, minus 21 / 4 = 5, gives day 20.
            int leaps = (i < 4 ? y - 1 : y) / 4;
            if ((int) (y * 0.2422 + TERM_C[i]) - leaps == day) {
                return TERMS[i];
            }
        }
        return null;
    }
}
