/*
 * Declares the contact module's Retrofit endpoints: contact detail, adding and removing a favorite
 * link, the favorites list, and the server contact list. Every call returns an RxJava Flowable of
 * HttpResponseBody wrapping the entity. Every request carries a baseUrlKey header naming
 * "contact". The two BaseUrl constants are tagged with that same key.
 */
package com.calsalia.contact.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.contact.data.entity.ContactDetailResponseEntity;
import com.calsalia.contact.data.entity.FavoriteResponseEntity;
import com.calsalia.contact.data.entity.OrganizationResponseEntity;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 所有网络接口
 */
public interface ContactNetService {
    /**
     * BaseUrl pairs each constant with an environment number, 1 for the first and 2 for the
     * second, under the shared urlKey "contact".
     */
    @BaseUrl(env = 1, urlKey = "contact")
    String BASE_CONTACT_URL_RELEASE = "https://im.example:20001";
    @BaseUrl(env = 2, urlKey = "contact")
    String BASE_CONTACT_URL_TEST = "https://im-test.example:20001";

    /**
     * This GET variant carries the account in the URL path. ContactDetailModel uses the POST
     * variant below, which carries it in the request body.
     */
    @Headers("baseUrlKey:contact")
    @GET("/longchat/app/v1/account/users/{lxAccount}")
    Flowable<HttpResponseBody<ContactDetailResponseEntity>> getContactDetail(@Path("lxAccount") String lxAccount);

    @Headers("baseUrlKey:contact")
    @POST("/longchat/app/v1/account/users/info")
    Flowable<HttpResponseBody<ContactDetailResponseEntity>> getContactDetailPost(@Body HttpPostReqBody body);

    /**
     * addFavorite and delFavorite send the same body with only linkedLxAccount set. The HTTP
     * method alone decides whether the link is added or removed.
     */
    @Headers("baseUrlKey:contact")
    @POST("/longchat/app/v1/account/linkmans")
    Flowable<HttpResponseBody<ContactEntity>> addFavorite(@Body HttpPostReqBody body);

    /**
     * Retrofit rejects a body on its DELETE annotation, so the generic HTTP annotation with
     * hasBody set to true is used to send the request body with a DELETE.
     */
    @Headers("baseUrlKey:contact")
    @HTTP(method = "DELETE", path = "/longchat/app/v1/account/linkmans", hasBody = true)
    Flowable<HttpResponseBody<ContactEntity>> delFavorite(@Body HttpPostReqBody body);

    /**
     * 获取常用联系人列表
     */
    @Headers("baseUrlKey:contact")
    @POST("/longchat/app/v1/account/linkmanList")
    Flowable<HttpResponseBody<FavoriteResponseEntity>> getFavoriteList(@Body HttpPostReqBody body);

    /**
     * 获取服务器联系人列表
     */
    @Headers("baseUrlKey:contact")
    @POST("/longchat/app/v1/account/mailists")
    Flowable<HttpResponseBody<OrganizationResponseEntity>> getContactList(@Body HttpPostReqBody body);


}
