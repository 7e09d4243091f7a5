/*
 * Declares the Retrofit POST endpoints of the message backend for claiming and sending red
 * packets. Each takes an HttpPostReqBody and returns a Flowable of the wrapped response. The
 * baseUrlKey header selects the base URL whose urlKey is message; there is one such constant per
 * env value.
 */
package com.calsalia.ecloud.rongcloud.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.ecloud.rongcloud.data.entity.OpenRedPacketEntity;
import com.calsalia.ecloud.rongcloud.data.entity.SendRedPacketEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 消息域中后台服务
 */
public interface MessageNetService {

    /**
     * Chosen when the environment value is 2; the constant below covers value 1.
     */
    @BaseUrl(env = 2, urlKey = "message")
    String BASE_MESSAGE_URL_TEST = "https://im-test.example:20001";
    @BaseUrl(env = 1, urlKey = "message")
    String BASE_MESSAGE_URL_RELEASE = "https://im.example:20001";

    /**
     * 红包领取
     */
    @Headers("baseUrlKey:message")
    @POST("/longchat/app/v1/remote/getRedPacket")
    Flowable<HttpResponseBody<OpenRedPacketEntity>> getRedPacket(@Body HttpPostReqBody request);


    /**
     * 红包发送
     */
    @Headers("baseUrlKey:message")
    @POST("/longchat/app/v1/remote/sendRedPacket")
    Flowable<HttpResponseBody<SendRedPacketEntity>> sendRedPacket(@Body HttpPostReqBody request);
}
