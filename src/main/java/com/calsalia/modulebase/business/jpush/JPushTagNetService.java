/*
 * Retrofit GET for the tag list; its baseUrlKey header carries jpush_tag, the same urlKey as both
 * @BaseUrl constants, one for env 1 and one for env 2.
 */
package com.calsalia.modulebase.business.jpush;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;

interface JPushTagNetService {
    @BaseUrl(env = 1, urlKey = "jpush_tag")
    String BASE_JPUSH_TAG_RELEASE = "https://chat.example:20001";
    @BaseUrl(env = 2, urlKey = "jpush_tag")
    String BASE_JPUSH_TAG_TEST = "https://chat-test.example:20001";

    @Headers({
            "baseUrlKey:jpush_tag",
    })
    @GET("/longchat/app/v1/appmanage/getJgTag")
    Flowable<HttpResponseBody<List<JPushTagBean>>> jpushTag();
}
