package cn.rongcloud.rce.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the settings and version screens.
 */
public class DateUtils {

    /** The date the text names in the pattern, or null when it does not parse. */
    public static Date stringToDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Minutes from the time of day of start to that of end, going round midnight (22:00 to 07:00
     * gives 540); equal times give 0, a missing time -1.
     */
    public static long compareMin(Date start, Date end) {
        if (start == null || end == null) {
            return -1;
        }
        long minutes = (minuteOfDay(end) - minuteOfDay(start) + 24 * 60) % (24 * 60);
        return minutes;
    }

    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public static boolean isCurrentYear(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
