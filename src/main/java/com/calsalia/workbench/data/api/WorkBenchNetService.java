package com.calsalia.workbench.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.entity.WorkBenchFConfigResponse;
import com.calsalia.workbench.entity.WorkBenchListResponse;
import com.calsalia.workbench.entity.WorkBenchMeetingComfirmEntity;
import com.calsalia.workbench.entity.WorkBenchReq;
import com.calsalia.workbench.entity.WorkNoticeDataEntity;
import com.calsalia.workbench.entity.WorkNoticeNoReadEntity;
import com.calsalia.workbench.entity.WorkNoticeOpenCloseSettingEntity;
import com.calsalia.workbench.entity.WorkNoticeSettingEntity;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * 工作台网络请求接口
 */

public interface WorkBenchNetService {

    /**
     * Release base URL for env 1, sharing urlKey "workbench" with the test constant, so renaming
     * the key means changing every baseUrlKey header in this interface too.
     */
    @BaseUrl(env = 1, urlKey = "workbench")
    String BASE_WORKBENCH_URL_RELEASE = "https://api.example:20001";
    /**
     * Test base URL for env 2, and under the same key only the env value separates it from the
     * release constant.
     */
    @BaseUrl(env = 2, urlKey = "workbench")
    String BASE_WORKBENCH_URL_TEST = "https://api-test.example:20001";


    /**
     * 工作台模块-动态配置
     */
    @Headers({"baseUrlKey:workbench"})
    @POST("/longchat/app/v1/account/entrances")
    Flowable<WorkBenchFConfigResponse> getFrontendConfig();

    /**
     * 工作台模块-待办列表
     */
    @Headers({"baseUrlKey:workbench"})
    @POST("/longchat/app/v1/dynamic/todoList")
    Flowable<WorkBenchListResponse> getTodoList(@Body WorkBenchReq requestBody);

    /**
     * 按给定url请求会议确认
     */
    @GET
    Flowable<HttpResponseBody<Object>> setMeetingConfirmUrl(@Url String url);

    /**
     * 工作台模块-动态列表
     */
    @Headers({"baseUrlKey:workbench"})
    @POST("/longchat/app/v1/dynamic/noticeList")
    Flowable<HttpResponseBody<WorkNoticeDataEntity>> getNoticeList(@Body WorkBenchReq requestBody);


    /**
     * 工作台模块-推送配置
     */
    @GET("/longchat/app/v1/dynamic/settingList")
    @Headers({"baseUrlKey:workbench"})
    Flowable<HttpResponseBody<List<WorkNoticeSettingEntity>>> getNoticeSettingList();


    /**
     * 工作台模块-动态设置
     */
    @Headers({"baseUrlKey:workbench"})
    @POST("/longchat/app/v1/dynamic/settings")
    Flowable<HttpResponseBody<WorkNoticeOpenCloseSettingEntity>> setNoticeSettings(@Body WorkBenchReq request);

    /**
     * 工作台模块-动态消息已读
     */
    @Headers({"baseUrlKey:workbench"})
    @POST("/longchat/app/v1/dynamic/notices")
    Flowable<HttpResponseBody<Object>> isReadNotices(@Body WorkBenchReq request);

    /**
     * 工作台模块-动态消息全部已读
     */
    @HTTP(method = "DELETE" , path = "/longchat/app/v1/dynamic/noticeBatchDelete", hasBody = true)
    @Headers({"baseUrlKey:workbench"})
    Flowable<HttpResponseBody<Object>> isReadNoticesAll();

    /**
     * 工作台模块-删除动态消息
     */
    @HTTP(method = "DELETE" , path = "/longchat/app/v1/dynamic/notices", hasBody = true)
    @Headers({"baseUrlKey:workbench"})
    Flowable<HttpResponseBody<Object>> deleteNotices(@Body WorkBenchReq request);

    /**
     * 工作台模块-全部动态消息未读数量
     */
    @GET("/longchat/app/v1/dynamic/noticeSum")
    @Headers({"baseUrlKey:workbench"})
    Flowable<HttpResponseBody<WorkNoticeNoReadEntity>> getNoticesSum();

    /**
     * 工作台模块-全部动态消息批量已读
     */
    @PUT("/longchat/app/v1/dynamic/noticeBatchUpdate")
    @Headers({"baseUrlKey:workbench"})
    Flowable<HttpResponseBody<Object>> isNoticeBatchUpdate();

    /**
     * 工作台模块-会议上确认参会
     */
    @Headers({"baseUrlKey:workbench"})
    @POST("/longchat/app/v1/remote/meeting/comfirm")
    Flowable<HttpResponseBody<WorkBenchMeetingComfirmEntity>> setMeetingConfirm(@Body WorkBenchReq request);
}
