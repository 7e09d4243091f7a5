/*
 * Declares the Retrofit call that posts a scanned QR code's data as a raw request body and returns
 * the server's reply as a Flowable, plus two base addresses tagged for URL lookup.
 */
package com.calsalia.modulebase.utils.scan.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * @description 扫码结果上传 API
 */
public interface ScannerService {

    /**
     * Both addresses carry urlKey "scan", the key the upload call names in its baseUrlKey header;
     * only their env number differs.
     */
    @BaseUrl(env = 1, urlKey = "scan")
    String BASE_SCAN_URL_RELEASE = "https://chat-release.example:20001";

    @BaseUrl(env = 2, urlKey = "scan")
    String BASE_SCAN_URL_TEST = "https://chat-test.example:20001";

    /**
     * @description 上传二维码扫描信息
     * @param body requestbody for qrcode
     * @return 返回Flowable，进行响应式调用
     */
    @Headers("baseUrlKey:scan")
    @POST("longchat/app/v1/appplat/appScanSSoInfo")
    Flowable<HttpResponseBody> uploadScanResult(@Body RequestBody body);

}
