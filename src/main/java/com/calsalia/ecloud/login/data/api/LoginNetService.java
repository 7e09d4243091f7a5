/*
 * Declares the Retrofit endpoints for the login flow: password login, asking the server to send a
 * device verification code, and adding the device once the SMS code is entered. Each call posts an
 * HttpPostRequestBody as its body and returns a Flowable that emits an HttpResponseBody wrapper.
 * The "baseUrlKey:login" header on every method links the call to the base URLs annotated with
 * urlKey "login", one constant per env value.
 */
package com.calsalia.ecloud.login.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.ecloud.login.data.HttpPostRequestBody;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Callers obtain an implementation with HttpService.service(LoginNetService.class) and subscribe
 * through HttpClient.instance().request, as the login activities do.
 */
public interface LoginNetService {

    //release
    @BaseUrl(env = 1, urlKey = "login")
    String BASE_LOGIN_URL_RELEASE = "https://messenger.example:20001";

    //test
    @BaseUrl(env = 2, urlKey = "login")
    String BASE_LOGIN_URL_TEST = "https://messenger-test.example:20001";

    /**
     * 登录
     */
    @POST("/longchat/app/v1/account/login")
    @Headers("baseUrlKey:login")
    Flowable<HttpResponseBody<TokenBean>> login(@Body HttpPostRequestBody requestBody);


    /**
     * 校验设备验证码
     */
    @POST("/longchat/app/v1/account/binding/validDeviceCode")
    @Headers("baseUrlKey:login")
    Flowable<HttpResponseBody<Object>> validDeviceCode(@Body HttpPostRequestBody requestBody);

    /**
     * 短信验证
     */
    @POST("/longchat/app/v1/account/binding/device/add")
    @Headers("baseUrlKey:login")
    Flowable<HttpResponseBody<TokenBean>> deviceAdd(@Body HttpPostRequestBody requestBody);
}
