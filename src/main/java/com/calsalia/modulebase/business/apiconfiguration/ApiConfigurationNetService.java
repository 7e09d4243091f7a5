/*
 * Declares the Retrofit call that fetches the frontend configuration, along with the test and
 * release base URLs it can be sent to.
 */
package com.calsalia.modulebase.business.apiconfiguration;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * @title 应用配置接口地址信息
 */
public interface ApiConfigurationNetService {
    /**
     * Both constants share the urlKey named by the request's baseUrlKey header, and env tells the
     * test entry apart from the release entry.
     */
    @BaseUrl(env = 2,urlKey = "api_configuration")
    String BASE_CONFIGUTATION_URL_TEST = "https://im-test.example:20001";

    @BaseUrl(env = 1,urlKey = "api_configuration")
    String BASE_CONFIGURATION_URL_RELEASE = "https://im.example:20001";

    /**
     * 获取移动端应用配置
     * @param frontend 可选：android web ios
     */
    @GET("/longchat/app/v1/appmanage/anon/getFrontendConfig/{frontend}")
    @Headers("baseUrlKey:api_configuration")
    Flowable<HttpResponseBody<ApiConfigurationBean>> apiConfiguration(@Path("frontend") String frontend);
}
