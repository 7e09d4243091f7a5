/*
 * Defines the contract between a schedule screen and its data source. Model methods return RxJava
 * Flowable streams of entity lists, and View methods receive the resulting lists or requests to
 * change the UI.
 */
package com.calsalia.schedule.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.schedule.entity.AuthorizeEntity;
import com.calsalia.schedule.entity.OtherTypeScheduleEntity;
import com.calsalia.schedule.entity.ScheduleEventEntity;
import com.calsalia.schedule.entity.TeamCalendarParticipantEntity;
import com.calsalia.schedule.widgets.calendar.Calendar;

import io.reactivex.Flowable;

import java.util.List;

public interface ScheduleContract {
    //对于经常使用的关于Activity的方法可以定义到父类IView
    interface View extends IView {

        /** 加载服务器返回日程 */
        void onServerScheduleSuccess(List<Calendar> calendars);//成功

        /** 跳转到添加日程详情 */
        void addSchedule();

        void showMenu();

        void refreshDayScheduleList(List<ScheduleEventEntity> scheduleEventEntities);

        void onShowOtherSchedule(List<OtherTypeScheduleEntity> scheduleEventEntityList);
    }

    interface Model extends IModel {
        /**
         * Queries events over a start and end time given as strings plus a calendar key; the
         * interface leaves the time format and the effect of needRefresh to implementations.
         */
        Flowable<List<ScheduleEventEntity>> getScheduleEvent(String userName, String token, String userCode, String startTime, String endTime, String calendarDataKey, boolean needRefresh);

        /**
         * Takes only the time range, with no user name, token or user code.
         */
        Flowable<List<ScheduleEventEntity>> getSystemScheduleEvent(String startTime, String endTime);

        Flowable<List<TeamCalendarParticipantEntity>> getTeamCalendar(String userName, String token, String userCode, boolean needRefresh);

        /**
         * Unlike getScheduleEvent it takes no time range, only the calendar key.
         */
        Flowable<List<ScheduleEventEntity>> getRepeatScheduleEvent(String userName, String token, String userCode, String calendarDataKey, boolean needRefresh);

        /**
         * Keyed by the login account rather than the userName that the other queries take.
         */
        Flowable<List<AuthorizeEntity>> getAuthorizeList(String loginAccount, String token, String userCode, boolean needRefresh);
    }

}
