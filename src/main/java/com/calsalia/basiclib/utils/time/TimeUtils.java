package com.calsalia.basiclib.utils.time;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the schedule and work bench screens. Months are 1-based (1 = January).
 * Date-time strings are "yyyy-MM-dd HH:mm:ss"; the parsing methods also accept "yyyy-MM-dd HH:mm"
 * and "yyyy-MM-dd", and the add methods answer in the pattern they were given.
 */
public final class TimeUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] PATTERNS = {DEFAULT_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private TimeUtils() {
    }

    /**
     * "yyyy-MM", e.g. (2019, 3) gives "2019-03". The month is not rolled over: callers pass 1-12.
     */
    public static String joinYearMonth(int year, int month) {
        return String.format(Locale.US, "%04d-%02d", year, month);
    }

    /**
     * "yyyy-MM-dd", e.g. (2019, 3, 9) gives "2019-03-09".
     */
    public static String joinYearMonthDay(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * First day of the month as "yyyy-MM-dd". Months outside 1-12 roll into the neighbouring
     * years: (2019, 0) is 2018-12-01 and (2019, 13) is 2020-01-01.
     */
    public static String getFirstDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return format(calendar.getTime(), DAY_PATTERN);
    }

    /**
     * Last day of the month as "yyyy-MM-dd", rolling over like getFirstDayOfMonth.
     */
    public static String getLastDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(calendar.getTime(), DAY_PATTERN);
    }

    public static boolean isYearFirstMonth(int month) {
        return month == 1;
    }

    public static boolean isYearLastMonth(int month) {
        return month == 12;
    }

    /**
     * true when the date is today on the device clock.
     */
    public static boolean isCurrentDay(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month
                && now.get(Calendar.DAY_OF_MONTH) == day;
    }

    /**
     * true before noon on the device clock.
     */
    public static boolean isAM() {
        return Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
    }

    public static String millis2String(long millis) {
        return millis2String(millis, DEFAULT_PATTERN);
    }

    public static String millis2String(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /**
     * The date with a 24-hour clock, "yyyy-MM-dd HH:mm:ss".
     */
    public static String date2String24(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String addDay(String time, int days) {
        return add(time, Calendar.DAY_OF_MONTH, days);
    }

    public static String addWeek(String time, int weeks) {
        return add(time, Calendar.DAY_OF_MONTH, weeks * 7);
    }

    /**
     * A day past the end of the target month becomes its last day: 01-31 plus one month is 02-28
     * (02-29 in a leap year).
     */
    public static String addMonth(String time, int months) {
        return add(time, Calendar.MONTH, months);
    }

    public static String addYear(String time, int years) {
        return add(time, Calendar.YEAR, years);
    }

    /**
     * true when first is strictly earlier than second; false when either does not parse.
     */
    public static boolean befor(String first, String second) {
        Date a = parse(first);
        Date b = parse(second);
        return a != null && b != null && a.before(b);
    }

    /**
     * true when first is strictly later than second; false when either does not parse.
     */
    public static boolean after(String first, String second) {
        Date a = parse(first);
        Date b = parse(second);
        return a != null && b != null && a.after(b);
    }

    /**
     * true when both times fall on the same calendar day; false when either does not parse.
     */
    public static boolean isSameDay(String start, String end) {
        Date a = parse(start);
        Date b = parse(end);
        if (a == null || b == null) {
            return false;
        }
        return format(a, DAY_PATTERN).equals(format(b, DAY_PATTERN));
    }

    /**
     * (end - start) in units of unitMillis, e.g. 3600000 gives hours. Throws
     * IllegalArgumentException when a time does not parse.
     */
    public static double getTimeSpan(String start, String end, int unitMillis) {
        Date a = parse(start);
        Date b = parse(end);
        if (a == null || b == null) {
            throw new IllegalArgumentException("unparsable time: " + start + " / " + end);
        }
        return (b.getTime() - a.getTime()) / (double) unitMillis;
    }

    /**
     * One decimal, rounded half up: 2.25 gives "2.3", 3 gives "3.0".
     */
    public static String formatOneDecimal(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * How long ago the time was, in calendar days: "今天", "昨天" or "N天前". A future time or one
     * that does not parse is returned as given ("" for null). Epoch milliseconds are accepted
     * too.
     */
    public static String daysBetween(String time) {
        if (time == null) {
            return "";
        }
        Date date = parse(time);
        if (date == null && time.matches("\\d{10,}")) {
            date = new Date(Long.parseLong(time));
        }
        if (date == null) {
            return time;
        }
        long days = dayNumber(new Date()) - dayNumber(date);
        if (days < 0) {
            return time;
        } else if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "昨天";
        }
        return days + "天前";
    }

    /**
     * Days since the epoch of the date's local calendar day.
     */
    private static long dayNumber(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        long dayMillis = 24L * 3600 * 1000;
        long local = date.getTime() + offset;
        return local >= 0 ? local / dayMillis : (local - dayMillis + 1) / dayMillis;
    }

    private static String add(String time, int field, int amount) {
        String pattern = patternOf(time);
        if (pattern == null) {
            return time;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(time, pattern));
        calendar.add(field, amount);
        return format(calendar.getTime(), pattern);
    }

    private static String patternOf(String time) {
        if (time == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            if (parse(time, pattern) != null) {
                return pattern;
            }
        }
        return null;
    }

    private static Date parse(String time) {
        String pattern = patternOf(time);
        return pattern == null ? null : parse(time, pattern);
    }

    private static Date parse(String time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        try {
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(time.trim(), position);
            return position.getIndex() == time.trim().length() ? date : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
