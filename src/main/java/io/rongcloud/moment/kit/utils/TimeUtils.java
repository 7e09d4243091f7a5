package io.rongcloud.moment.kit.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 朋友圈的时间显示
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * The time in the date pattern held by the string resource formatRes.
     */
    public static String formatDate(Context context, long time, int formatRes) {
        return new SimpleDateFormat(context.getString(formatRes), Locale.getDefault()).format(new Date(time));
    }

    /**
     * The month of the time, 1 to 12.
     */
    public static int getDateMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * How long ago a moment was posted: 刚刚, minutes, hours, 昨天, or the date (with the year when
     * it is not this year's).
     */
    public static String getMomentTimeFormat(long time, Context context) {
        long now = System.currentTimeMillis();
        long ago = now - time;
        if (ago < MINUTE) {
            return "刚刚";
        }
        if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        boolean sameYear = then.get(Calendar.YEAR) == today.get(Calendar.YEAR);
        int days = today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameYear && days == 0) {
            return ago / HOUR + "小时前";
        }
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天";
        }
        return new SimpleDateFormat(sameYear ? "MM-dd" : "yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
