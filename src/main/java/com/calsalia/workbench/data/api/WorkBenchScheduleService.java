/*
 * Retrofit declaration of the schedule lookup, with its own base URL pair under urlKey "schedule",
 * apart from the workbench service.
 */
package com.calsalia.workbench.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.entity.WorkScheduleEntity;
import com.calsalia.workbench.entity.WorkScheduleParam;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 工作台日程
 */
public interface WorkBenchScheduleService {

    /**
     * The header on getScheduleEventByTime names this same "schedule" key, and env 1 and env 2
     * tell the two constants apart.
     */
    @BaseUrl(env = 1, urlKey = "schedule")
    String BASE_SCHEDULE_URL_RELEASE = "https://schedule.example:27264";
    @BaseUrl(env = 2, urlKey = "schedule")
    String BASE_SCHEDULE_URL_TEST = "http://203.0.113.10:8010";


    /**
     * 工作台模块-获取个人按时获取日程列表
     */
    @Headers({"baseUrlKey:schedule"})
    @POST("schedule-web/schedule/findScheduleNew.do")
    Flowable<HttpResponseBody<WorkScheduleEntity>> getScheduleEventByTime(@Body WorkScheduleParam body);


}
