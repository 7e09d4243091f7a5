/*
 * Declares the Retrofit endpoint that posts the picture as one multipart part and gets back the
 * stored picture's pointer inside HttpResponseBody.
 */
package com.calsalia.ecloud.usercenter.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.ecloud.usercenter.data.bean.UploadUserInfoBean;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Uploads the current user's new avatar; the reply carries the stored picture's pointer.
 */
public interface UploadUserIconNetService {

    /**
     * Both addresses are registered under the same urlKey, userIcon, and env tells the release one
     * from the test one.
     */
    @BaseUrl(env = 1, urlKey = "userIcon")
    String BASE_USER_ICON_URL_RELEASE = "https://portal.example:20001";

    @BaseUrl(env = 2, urlKey = "userIcon")
    String BASE_USER_ICON_URL_TEST = "https://portal-test.example:20001";

    /**
     * The baseUrlKey header names userIcon, which ties this request to the addresses declared
     * above.
     */
    @Headers("baseUrlKey:userIcon")
    @Multipart
    @POST("longchat/app/v1/account/users/headIcon")
    Flowable<HttpResponseBody<UploadUserInfoBean>> uploadPic(@Part MultipartBody.Part file);
}
