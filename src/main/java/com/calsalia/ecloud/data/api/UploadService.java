/*
 * Declares a Retrofit multipart upload of one file part with environment-tagged base URLs,
 * returning the reply wrapped in HttpResponseBody.
 */
package com.calsalia.ecloud.data.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.ecloud.data.been.UploadFileBeen;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadService {
    @BaseUrl(env = 1, urlKey = "upload")
    String BASE_UPLOAD__RELEASE = "https://chat.example:20001";
    @BaseUrl(env = 2, urlKey = "upload")
    String BASE_UPLOAD_TEST = "https://chat-test.example:20001";

    /**
     * The path starts with a slash, so Retrofit resolves it from the host root and drops any path
     * in the base URL.
     */
    @Headers("baseUrlKey:upload")
    @POST("/longchat/app/v1/account/anon/uploadFile")
    @Multipart
    Flowable<HttpResponseBody<UploadFileBeen>> upload(@Part MultipartBody.Part file
    );
}
