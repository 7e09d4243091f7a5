/*
 * Retrofit declarations for the app center backend: the app list, per-app message counts for a
 * given request, and the banner list, each returned as a Flowable of a wrapped response. Two base
 * URLs share the urlKey "appCenter" and are told apart by their env value. Every endpoint sends a
 * baseUrlKey header carrying that same key.
 */
package com.calsalia.appcenter.data.api;

import com.calsalia.appcenter.data.entity.AppMessageReq;
import com.calsalia.appcenter.entity.AppRedPointEntity;
import com.calsalia.appcenter.entity.BannerEntity;
import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.databaselib.table.AppEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AppCenterNetService {
    @BaseUrl(env = 1, urlKey = "appCenter")
    String BASE_APP_CENTER_URL_RELEASE = "https://appcenter.example:20001";

    @BaseUrl(env = 2, urlKey = "appCenter")
    String BASE_APP_CENTER_URL_TEST = "https://appcenter-test.example:20001";

    @Headers({"baseUrlKey:appCenter"})
    @POST("/longchat/app/v1/appplat/appList")
    Flowable<HttpResponseBody<List<AppEntity>>> getAppList();

    @Headers({"baseUrlKey:appCenter"})
    @POST("/longchat/app/v1/appplat/getAppMessages")
    Flowable<HttpResponseBody<List<AppRedPointEntity>>> getAppMessage(@Body AppMessageReq appMessageReq);

    @Headers({"baseUrlKey:appCenter"})
    @GET("/longchat/app/v1/dynamic/advertisements")
    Flowable<HttpResponseBody<List<BannerEntity>>> getBannerList();

}
