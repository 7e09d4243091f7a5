/*
 * Declares a Retrofit service with two POST calls, one asking whether a red packet can be taken
 * and one sending an invite. Each call posts an HttpPostReqBody as the body and returns a Flowable
 * of HttpResponseBody.
 */
package cn.rongcloud.rce.im.data.api;

import cn.rongcloud.rce.im.data.entity.InviteEntity;
import cn.rongcloud.rce.im.data.entity.RedPacketAvailableEntity;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 聊天相关api接口
 *
 */
public interface ChatNetService {
    /**
     * Tagged env 1 under the key "chat". The baseUrlKey header on both methods names the same key.
     */
    @BaseUrl(env = 1, urlKey = "chat")
    String BASE_CHAT_URL_RELEASE = "https://im.example:20001";
    /**
     * Same "chat" key as above, tagged env 2.
     */
    @BaseUrl(env = 2, urlKey = "chat")
    String BASE_CHAT_URL_TEST = "https://im-test.example:20001";

    /**
     * 红包是否可领取
     */
    @Headers("baseUrlKey:chat")
    @POST("/longchat/app/v1/remote/isRedPacketAwailiable")
    Flowable<HttpResponseBody<RedPacketAvailableEntity>> isRedPacketAvailable(@Body HttpPostReqBody body);

    /**
     * 发送邀请
     */
    @Headers("baseUrlKey:chat")
    @POST("/longchat/app/v1/remote/newlongchat/invite")
    Flowable<HttpResponseBody<InviteEntity>> sendInvite(@Body HttpPostReqBody body);
}
