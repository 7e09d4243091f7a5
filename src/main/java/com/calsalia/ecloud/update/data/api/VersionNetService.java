/*
 * Retrofit service for fetching the app's version information from the server. Two base URLs share
 * the urlKey "version" and differ by env value, and the GET request carries a header naming that
 * same key.
 */
package com.calsalia.ecloud.update.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.ecloud.update.data.bean.VersionInfoBean;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface VersionNetService {

    /**
     * Both URL constants use urlKey "version" and differ only in env (1 here, 2 below), matching
     * the baseUrlKey header on the request.
     */
    @BaseUrl(env= 1, urlKey="version")
    String BASE_SESSION_URL_RELEASE = "https://im-release.example:20001";

    @BaseUrl(env= 2, urlKey="version")
    String BASE_SESSION_URL_TEST = "https://im-test.example:20001";

    /**
     * 获取app新版本信息
     * @return 新版本信息
     */
    @Headers(value = {"baseUrlKey:version"})
    @GET("longchat/app/v1/appmanage/versions")
    Flowable<HttpResponseBody<VersionInfoBean>> getServerVersionInfo();

}
