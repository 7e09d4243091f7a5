/*
 * Declares the Retrofit call that fetches one user's info by account as an RxJava Flowable wrapped
 * in HttpResponseBody. The two base URL constants are tagged with environment numbers 1 and 2
 * under the key "userInfo", and the request's header names that same key, so the host is chosen by
 * that key.
 */
package com.calsalia.modulebase.data.userinfo.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.bean.UserInfoBean;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface UserInfoNetService {

    /**
     * The urlKey here must stay equal to the baseUrlKey header value on userInfo, or the request
     * cannot be matched to either URL.
     */
    @BaseUrl(env = 1, urlKey = "userInfo")
    String BASE_USERINFO_URL_RELEASE = "https://portal.example:20001";

    @BaseUrl(env = 2,  urlKey = "userInfo")
    String BASE_USERINFO_URL_TEST = "https://portal-test.example:20001";

    /**
     * GET 请求
     * @param lxAccount
     * @return
     */
    @Headers("baseUrlKey:userInfo")
    @GET("longchat/app/v1/account/users/{lxAccount}")
    Flowable<HttpResponseBody<UserInfoBean>> userInfo(@Path(value = "lxAccount") String lxAccount);
}
