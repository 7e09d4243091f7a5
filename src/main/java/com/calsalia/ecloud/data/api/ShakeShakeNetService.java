/*
 * Declares a Retrofit call that posts a token, type and username as form fields and returns the
 * parsed result as a Flowable, with environment-tagged base URLs.
 */
package com.calsalia.ecloud.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.ecloud.data.been.ShakeShakeResultBeen;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ShakeShakeNetService {
    @BaseUrl(env = 2, urlKey = "shake")
    String BASE_SESSION_URL_TEST = "http://203.0.113.20:28286";
    @BaseUrl(env = 1, urlKey = "shake")
    String BASE_SESSION_URL_RELEASE = "https://shake.example:27247";

    /**
     * The header value must match the urlKey on both constants, and the request runs only when the
     * Flowable is subscribed.
     */
    @Headers("baseUrlKey:shake")
    @FormUrlEncoded
    @POST("birthday/shakeapi/getshakeuser.do")
    Flowable<ShakeShakeResultBeen> getShakeUser(
            @Field("token") String token,
            @Field("type") String type,
            @Field("username") String username
            );
}
