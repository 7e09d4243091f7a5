/*
 * Handles a scan result by posting it with the current user's account to a scan service and
 * opening the link the server sends back. handle goes straight to uploadResult. On success, the
 * response's schema is passed to decode, and only a result that parses as a URL is opened from the
 * top activity through SchemeUtil. An empty schema or a failed decode is logged, and nothing is
 * opened.
 */
package com.calsalia.modulebase.utils.scan;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.basiclib.base.ActivityManager;
import com.calsalia.basiclib.review.utils.EncodeUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.modulebase.data.HttpClient;
import com.calsalia.modulebase.data.HttpService;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.scan.api.ScannerService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * @Desc 默认的扫码结果处理策略
 */
public class DefaultScanResultHandlePolicy implements ScanResultHandlePolicy {

    private final String LX_SCHEME = "lflx";
    private final String HTTP_SCHEME = "http";
    private final String HTTPS_SCHEME = "https";

    @Override
    public void handle( String result) {
        // 解码、校验、跳转
        uploadResult(result);
    }

    /**
     * 单链接扫码接口调用
     *
     * @param result
     */
    private void uploadResult( String result) {

        String account = UserInfoManager.getTokenBean().getLxAccount();
        // The raw scanned text is URL-encoded before being placed in the request.
        String redUrl = EncodeUtils.urlEncode(result);

        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("usercode", account);
        params.put("redirctUrl", redUrl);
        // The body sent is a JSON object with the fields usercode and redirctUrl.
        String jsonObj = new Gson().toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj);
        HttpClient.instance().request(HttpService.service(ScannerService.class).uploadScanResult(body),new DefaultSubscriber<HttpResponseBody>(true) {

            @Override
            public void onSuccess( HttpResponseBody response) {
                // A null response is ignored without a log entry.
                if (response != null) {


                    String schema = response.getSchema();
                    if (TextUtils.isEmpty(schema)) {
                        LogUtil.e("扫码获取的 url 为空.");
                        return;
                    }

                    String url = decode(schema);
                    if (TextUtils.isEmpty(url)) {
                        LogUtil.e("url 解码失败！");
                        return;
                    }

                    // 使用路由基础库的统一跳转
                    SchemeUtil.openCommonURI(ActivityManager.getActivityManager().getTop(), url, false);

                }
            }

            @Override
            public void onFail( String error) {
                super.onFail(error);
            }

            @Override
            public void onError( Throwable e) {
                super.onError(e);
            }

        });

    }

    /**
     *
     * @param schema 以 lflx 开头、"=" 之后带有编码后 url 的链接
     * @return 解码后的 url，失败时返回 null
     */
    private String decode( String schema) {
        // The http check below scans the whole string, including the encoded part after the equals
        // sign.
        if (!schema.startsWith(LX_SCHEME)) {
            return null;
        }

        if (!schema.contains(HTTP_SCHEME) && !schema.contains(HTTPS_SCHEME)) {
            return null;

        }
        int encodeStartIndex = -1;
        if (schema.contains("=")) {
            encodeStartIndex = schema.indexOf("=");
        }

        if (encodeStartIndex != -1) {
            // 获取编码之后的 url.
            String encodeUrl = schema.substring(encodeStartIndex + 1);

            String decodeUrl = EncodeUtils.urlDecode(encodeUrl);
            try {
                // 校验 url 格式
                new URL(decodeUrl);
                return decodeUrl;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            return null;
        }
    }
}
