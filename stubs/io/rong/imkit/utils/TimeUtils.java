/* Stand-in for the IM SDK's UI kit (not served by any registry): times of messages as the lists show them. */
package io.rong.imkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;

public class TimeUtils {

    /** A day: the time today, "yesterday", the date this year, else the full date. */
    public static String formatData(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        if (sameDay(then, now)) {
            return format("HH:mm", time);
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, now) && RongContext.getInstance() != null) {
            return RongContext.getInstance().getString(R.string.rc_yesterday);
        }
        return format(then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd", time);
    }

    /** A moment: the time, after the day when it isn't today. */
    public static String formatTime(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return sameDay(then, Calendar.getInstance()) ? format("HH:mm", time) : formatData(time) + " " + format("HH:mm", time);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
