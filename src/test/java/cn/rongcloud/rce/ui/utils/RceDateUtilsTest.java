/*
 * Checks RceDateUtils' two formatters against times built relative to now. A time today gives
 * hours and minutes, yesterday gives "昨天", three days back gives the weekday name, and a fixed
 * 2019 date gives the full date. getTimeString also adds the time of day, both to a date and to
 * "昨天". daysAgo builds these times from the current Calendar.
 */
package cn.rongcloud.rce.ui.utils;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The chat list's short dates: today's time, "昨天", a weekday within the week, then dates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RceDateUtilsTest {

    /**
     * Only the day, hour and minute are changed, so the current seconds and milliseconds stay. For
     * example, daysAgo(0, 8, 5) is today at 08:05, and it is expected to format as a time of day
     * even if 08:05 has not come yet.
     */
    private static long daysAgo(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void conversationListDates() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("08:05", RceDateUtils.getConversationListFormatDate(daysAgo(0, 8, 5), context));
        assertEquals("昨天", RceDateUtils.getConversationListFormatDate(daysAgo(1, 23, 59), context));

        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.setTimeInMillis(daysAgo(3, 10, 0));
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // The expected weekday comes from the same Calendar. DAY_OF_WEEK runs from 1 for Sunday to
        // 7 for Saturday, hence the -1; a Wednesday gives 4, which is index 3, "星期三".
        assertEquals(weekDays[threeDaysAgo.get(Calendar.DAY_OF_WEEK) - 1],
                RceDateUtils.getConversationListFormatDate(threeDaysAgo.getTimeInMillis(), context));

        Calendar old = Calendar.getInstance();
        // A date this far back is expected to fall outside the recent cases, so it prints as
        // year/month/day.
        old.set(2019, Calendar.MARCH, 7, 9, 30);
        assertEquals("2019/03/07", RceDateUtils.getConversationListFormatDate(old.getTimeInMillis(), context));
        assertEquals("2019/03/07 09:30", RceDateUtils.getTimeString(old.getTimeInMillis(), context));
        assertEquals("昨天 23:59", RceDateUtils.getTimeString(daysAgo(1, 23, 59), context));
    }
}
