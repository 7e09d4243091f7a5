/*
 * Declares generic Retrofit endpoints, each taking a full or relative URL per call. Each returns
 * the raw response body as an RxJava Observable for callers to parse.
 */
package com.calsalia.app.maia.network.biz.core;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Observable<ResponseBody> get(@Url String url);

    @GET
    Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, Object> params);

    @POST
    Observable<ResponseBody> post(@Url String url);

    /**
     * A form-encoded post, where each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, Object> params);

    /**
     * The body is sent as given, with its own content type.
     */
    @POST
    Observable<ResponseBody> post(@Url String url, @Body RequestBody body);

    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url, @Part List<MultipartBody.Part> parts);

    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url, @PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> parts);

    /**
     * Streaming keeps the body unbuffered, so large downloads are read from the stream rather than
     * loaded into memory at once.
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

}
