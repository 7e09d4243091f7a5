/*
 * Declares the Retrofit GET calls for schedule data: authorization grants, events in a date range,
 * repeating events and team calendars. Each call returns an RxJava Flowable that emits the parsed
 * list. Every call sends the same username, token and usercode query parameters and the header
 * baseUrlKey:schedule. That header key matches the urlKey of the two host constants below, one for
 * env 1 and one for env 2.
 */
package com.calsalia.schedule.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.schedule.entity.AuthorizeEntity;
import com.calsalia.schedule.entity.ScheduleEventEntity;
import com.calsalia.schedule.entity.TeamCalendarParticipantEntity;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * @Description: 日程相关的请求
 */


public interface ScheduleNetService {

    /**
     * Host constant marked for env 1. Its urlKey must stay equal to the key in each method's
     * baseUrlKey header.
     */
    @BaseUrl(env = 1, urlKey = "schedule")
    String BASE_SCHEDULE_URL_RELEASE = "https://schedule-api.example:27264";

    /**
     * Same urlKey as the constant above but env 2, so only the env value tells the two hosts
     * apart.
     */
    @BaseUrl(env = 2, urlKey = "schedule")
    String BASE_SCHEDULE_URL_TEST = "http://203.0.113.10:8010";

    //获取授权数据
    @GET("schedule-web/schedule/findAuthorizeNew.do")
    @Headers("baseUrlKey:schedule")
    Flowable<List<AuthorizeEntity>> getAuthorizeList(@Query("username") String userName, @Query("token") String token, @Query("usercode") String userCode);

    //获取日程
    @GET("schedule-web/schedule/findSchedule.do")
    @Headers("baseUrlKey:schedule")
    Flowable<List<ScheduleEventEntity>> getScheduleEventByTime(@Query("username") String userName, @Query("token") String token, @Query("usercode") String userCode, @Query("startDate") String startDate, @Query("endDate") String endEate, @Query("calendarDataKey") String calendarDataKey);

    //获取循环日程
    @GET("schedule-web/schedule/searchRepeatRemind.do")
    @Headers("baseUrlKey:schedule")
    Flowable<List<ScheduleEventEntity>> getRepeatListByName(@Query("username") String userName, @Query("token") String token, @Query("usercode") String userCode, @Query("calendarDataKey") String calendarDataKey);

    //获取团队日程
    @GET("schedule-web/schedulePc/findTeamCalendarNew.do")
    @Headers("baseUrlKey:schedule")
    Flowable<List<TeamCalendarParticipantEntity>> getTeamCalendar(@Query("username") String userName, @Query("token") String token, @Query("usercode") String userCode);
}
