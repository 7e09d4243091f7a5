/*
 * Tests SchedulePresenter and ScheduleModel with a recording Screen in place of the activity,
 * against the local schedule server. presenter builds a presenter for a login, the user whose
 * calendar is shown and a team key. load sets the month and asks for the span from the first day
 * of the previous month to the last day of the next, then waits for marks or a new error. dayList
 * and mark read the recorded results for a day counted from today.
 */
package com.calsalia.schedule;

import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.schedule.entity.MultipleItemType;
import com.calsalia.schedule.entity.OtherTypeScheduleEntity;
import com.calsalia.schedule.entity.ScheduleEventEntity;
import com.calsalia.schedule.mvp.contract.ScheduleContract;
import com.calsalia.schedule.mvp.model.ScheduleModel;
import com.calsalia.schedule.mvp.presenter.SchedulePresenter;
import com.calsalia.schedule.widgets.calendar.Calendar;
import com.trello.rxlifecycle2.LifecycleTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The schedule's presenter and model against the stand-in schedule server: the month's marks, a day's list with
 * cross-day and repeating events, rest days, the calendars others granted and the team calendars, the cache offline.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulePresenterTest extends WithStandInServer {

    /** Records what the presenter shows. */
    static class Screen implements ScheduleContract.View {
        /**
         * Each field holds the last value the presenter passed in, and errors counts showError
         * calls, so load can tell a refusal from a success.
         */
        List<Calendar> marks;
        List<ScheduleEventEntity> day;
        List<OtherTypeScheduleEntity> others;
        int errors;

        public void onServerScheduleSuccess(List<Calendar> calendars) {
            marks = calendars;
        }

        public void refreshDayScheduleList(List<ScheduleEventEntity> list) {
            day = list;
        }

        public void onShowOtherSchedule(List<OtherTypeScheduleEntity> list) {
            // The list is copied, so later changes the presenter makes to its own list do not
            // alter what the test inspects.
            others = new ArrayList<>(list);
        }

        public void showError() {
            errors++;
        }

        public void addSchedule() {
        }

        public void showMenu() {
        }

        public void showLoading() {
        }

        public void hideLoading() {
        }

        public LifecycleTransformer bindLifecycle() {
            return null;
        }
    }

    private final Screen screen = new Screen();

    private SchedulePresenter presenter(String login, String shown, String team) {
        // The login also serves as user code and the token is empty. The shown name picks whose
        // calendar loads, and an empty team key means no team calendar.
        SchedulePresenter p = new SchedulePresenter(new ScheduleModel(RepositoryManager.getInstance()), screen);
        p.setLoginUserName(login);
        p.setUserCode(login);
        p.setToken("");
        p.setUserName(shown);
        p.setCurrentTeamCalendarDataKey(team);
        return p;
    }

    /** Loads the shown month with its neighbours, as the screen does; false when the server refused. */
    private boolean load(SchedulePresenter p, int year, int month, boolean fresh) throws Exception {
        // marks is cleared and the error count noted first, so the wait ends only on this call's
        // own result.
        screen.marks = null;
        int errors = screen.errors;
        p.setCurMonthYear(year, month);
        p.loadScheduleData(TimeUtils.getFirstDayOfMonth(year, month - 1), TimeUtils.getLastDayOfMonth(year, month + 1), fresh);
        waitUntil(() -> screen.marks != null || screen.errors > errors);
        return screen.marks != null;
    }

    private static String day(int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH counts from zero, hence the +1 before joining the day key the presenter
        // uses.
        return TimeUtils.joinYearMonthDay(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static int today(int field) {
        // Only MONTH is shifted to the 1 to 12 range, and every other field comes back as Calendar
        // gives it.
        return java.util.Calendar.getInstance().get(field) + (field == java.util.Calendar.MONTH ? 1 : 0);
    }

    /** The day's entries as "content start-end". */
    private List<String> dayList(SchedulePresenter p, int days) {
        p.getDayScheduleEvent(day(days));
        List<String> list = new ArrayList<>();
        for (ScheduleEventEntity e : screen.day) {
            // substring(11) drops the ten-character date and the space after it, leaving the time
            // of day, so a start at nine reads 09:00:00.
            list.add(e.getContent() + " " + e.getDatetime().substring(11) + "-" + e.getEndtime().substring(11) + (e.getAllday() == 1 ? " allday" : ""));
        }
        return list;
    }

    private Calendar mark(int days) {
        // Matches on the same joined key as day(), and returns null when that day has no mark.
        for (Calendar c : screen.marks) {
            if (TimeUtils.joinYearMonthDay(c.getYear(), c.getMonth(), c.getDay()).equals(day(days))) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void dayListsSplitCrossDayEventsRepeatWeeklyAndMarkLeaveAndRestDays() throws Exception {
        SchedulePresenter p = presenter("zhangsan", "zhangsan", "");
        // fresh set to true makes the model ask the server; the offline test shows that false
        // serves the cache.
        assertTrue(load(p, today(java.util.Calendar.YEAR), today(java.util.Calendar.MONTH), true));

        List<String> today = dayList(p, 0);
        assertEquals(3, today.size());
        assertTrue(today.contains("周例会 09:00:00-10:00:00") && today.contains("站会 08:30:00-08:45:00") && today.contains("产品评审 14:00:00-15:30:00"));
        // A cross-day event is split per day: the first day ends at 24:00, the middle day becomes
        // a whole-day entry and the last day ends at 02:00. The 08:30 event comes back a week
        // later on day 7.
        assertEquals("[上线部署 20:00:00-24:00:00]", dayList(p, 1).toString());
        assertTrue(dayList(p, 2).contains("上线部署 00:00:00-24:00:00 allday"));
        assertEquals("[上线部署 00:00:00-02:00:00]", dayList(p, 3).toString());
        assertEquals("[站会 08:30:00-08:45:00]", dayList(p, 7).toString());
        // a business trip marks its days (差) and stays out of the list; a flight gets its own mark type
        assertEquals("[]", dayList(p, 5).toString());
        assertEquals("差", mark(5).getScheme());
        assertEquals("1", mark(6).getSchemeType());
        assertEquals("2", mark(0).getSchemeType());
        assertEquals("-", mark(0).getScheme());
        assertEquals("4", mark(8).getSchemeType());

        // the public holidays the app knows are rest days (休)
        assertTrue(load(p, 2017, 10, true));
        assertEquals("休", screen.marks.get(0).getScheme());
        assertEquals(8, screen.marks.size());
    }

    @Test
    public void othersCalendarsAreTheGrantedOnesAndTheTeamsAndHideHiddenEvents() throws Exception {
        SchedulePresenter p = presenter("zhangsan", "zhangsan", "");
        // Entries come in order: the own-calendar label, the others label, each granted calendar
        // as name plus type, the team label, then each team calendar.
        p.showOtherSchedule();
        waitUntil(() -> screen.others != null);
        List<String> names = new ArrayList<>();
        for (OtherTypeScheduleEntity o : screen.others) {
            names.add(o.getScheduleType() == OtherTypeScheduleEntity.TYPE_AUTHORIZE ? o.getAuthorizeCalendar().getShqPersonTureName() + o.getType()
                    : o.getScheduleType() == OtherTypeScheduleEntity.TYPE_TEAM ? o.getTeamCalendar().getCalendarName() : o.getLabelName());
        }
        assertEquals("[我的日程, 他人日程, 李四0, 王军1, 团队日程, 技术部日历]", names.toString());

        int y = today(java.util.Calendar.YEAR), m = today(java.util.Calendar.MONTH);
        p.setUserName("lisi");
        // Index 2 is the first granted calendar, and its memory cache key goes along with
        // switching the shown user.
        p.setCurrentMemoryKey(screen.others.get(2).getMemoryCacheKey());
        assertTrue(load(p, y, m, true));
        assertEquals("[代码走查 16:00:00-17:00:00]", dayList(p, 0).toString());

        p.setUserName("zhangsan");
        p.setCurrentTeamCalendarDataKey("team-tech");
        // Index 5 is the team calendar, which is selected together with its team key.
        p.setCurrentMemoryKey(screen.others.get(5).getMemoryCacheKey());
        assertTrue(load(p, y, m, true));
        assertEquals("[技术部周会 11:00:00-11:30:00]", dayList(p, 0).toString());
        // Team events come back with the team item type rather than the plain schedule type.
        assertEquals(MultipleItemType.MULTIPLE_ITEM_SCHEDULE_TEAM, screen.day.get(0).getItemType());

        // a team or a person that granted nothing is refused
        p.setCurrentTeamCalendarDataKey("team-sales");
        assertTrue(!load(p, y, m, true));
        p.setCurrentTeamCalendarDataKey("");
        p.setUserName("zhaoliu");
        assertTrue(!load(p, y, m, true));

        // lisi sees zhangsan's calendar without the event zhangsan hid
        SchedulePresenter lisi = presenter("lisi", "zhangsan", "");
        assertTrue(load(lisi, y, m, true));
        assertEquals("[上线部署 00:00:00-24:00:00 allday]", dayList(lisi, 2).toString());
    }

    @Test
    public void offlineTheCachedScheduleIsShown() throws Exception {
        int y = today(java.util.Calendar.YEAR), m = today(java.util.Calendar.MONTH);
        // This first load from the server fills the cache used once the server is stopped.
        assertTrue(load(presenter("zhangsan", "zhangsan", ""), y, m, true));
        server.stop();

        SchedulePresenter offline = presenter("zhangsan", "zhangsan", "");
        // With fresh set to false a new presenter still gets the month, and today's three events,
        // from the cache.
        assertTrue(load(offline, y, m, false));
        assertEquals(3, dayList(offline, 0).size());
        // Asking the stopped server instead ends in showError, so load returns false.
        assertTrue(!load(offline, y, m, true));
    }
}
