/*
 * Retrofit API for the token refresh call, plus the base URLs it may target.
 */
package com.calsalia.modulebase.data.net;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RefreshTokenService {

    @Headers({
            "baseUrlKey:refreshTokens",
            "Content-type:application/json;charset=UTF-8"
    })
    @POST("longchat/app/v1/account/refreshTokens")
    Flowable<HttpResponseBody<TokenBean>> refreshToken(@Body RefreshReq refreshReq);

    @BaseUrl(env = 1, urlKey = "refreshTokens")
    String BASE_REFRESH_TOKEN_URL_RELEASE = "https://api.example:20001";

    @BaseUrl(env = 2, urlKey = "refreshTokens")
    String BASE_REFRESH_TOKEN_URL_TEST = "https://api-test.example:20001";
}
