/*
 * Declares a Retrofit call that posts a form-encoded transfer request, plus two base-URL constants
 * tagged with environments 1 and 2 under one shared key.
 */
package com.calsalia.ecloud.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.ecloud.data.been.SendShakeLongbiResultBeen;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface SendShakeLongbiNetService {
    @BaseUrl(env = 2, urlKey = "shake_longbi")
    String BASE_SESSION_URL_TEST = "http://203.0.113.10:7080";
    @BaseUrl(env = 1, urlKey = "shake_longbi")
    String BASE_SESSION_URL_RELEASE = "https://transfer.example:5444";

    /**
     * The header value repeats both constants' urlKey, so renaming either one breaks the match;
     * all five parameters are sent as string form fields.
     */
    @Headers("baseUrlKey:shake_longbi")
    @FormUrlEncoded
    @POST("longbi/trading/longbiTransfer.do")
    Flowable<SendShakeLongbiResultBeen> sendLongBi(
            @Field("fromUsercode") String fromUsercode,
            @Field("toUsercode") String toUsercode,
            @Field("tradingType") String tradingType,
            @Field("money") String money,
            @Field("isSendMsg") String isSendMsg
            );
}
