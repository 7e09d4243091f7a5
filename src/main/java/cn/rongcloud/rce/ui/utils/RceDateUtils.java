package cn.rongcloud.rce.ui.utils;

import android.content.Context;

import cn.rongcloud.rce.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * How the screens write a moment: the chat list's short form and the call status' time.
 */
public class RceDateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Today: "HH:mm"; yesterday: "昨天"; the five days before: the weekday; earlier this year:
     * "MM/dd"; before this year: "yyyy/MM/dd".
     */
    public static String getConversationListFormatDate(long time, Context context) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        int days = daysBefore(then);
        if (days == 0) {
            return formatDate(then.getTime(), "HH:mm");
        }
        if (days == 1) {
            return context.getString(R.string.rce_yesterday);
        }
        if (days > 1 && days < 7) {
            return context.getResources().getStringArray(R.array.rce_week_days)[then.get(Calendar.DAY_OF_WEEK) - 1];
        }
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return formatDate(then.getTime(), "MM/dd");
        }
        return formatDate(then.getTime(), "yyyy/MM/dd");
    }

    /**
     * Today: "HH:mm"; yesterday: "昨天 HH:mm"; earlier this year: "MM/dd HH:mm"; before this year:
     * "yyyy/MM/dd HH:mm".
     */
    public static String getTimeString(long time, Context context) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String clock = formatDate(then.getTime(), "HH:mm");
        int days = daysBefore(then);
        if (days == 0) {
            return clock;
        }
        if (days == 1) {
            return context.getString(R.string.rce_yesterday) + " " + clock;
        }
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return formatDate(then.getTime(), "MM/dd") + " " + clock;
        }
        return formatDate(then.getTime(), "yyyy/MM/dd") + " " + clock;
    }

    /**
     * Whole calendar days between that day and today (negative for a day to come).
     */
    private static int daysBefore(Calendar then) {
        Calendar day = (Calendar) then.clone();
        clearTime(day);
        Calendar today = Calendar.getInstance();
        clearTime(today);
        int days = 0;
        if (day.before(today)) {
            while (day.before(today) && days < 7) {
                day.add(Calendar.DAY_OF_YEAR, 1);
                days++;
            }
            return day.equals(today) ? days : 7;
        }
        return day.equals(today) ? 0 : -1;
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
