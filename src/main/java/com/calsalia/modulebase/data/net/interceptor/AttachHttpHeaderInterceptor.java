/*
 * Stamps every outgoing OkHttp request with encoding, user-agent, token, timestamp, request-id and
 * signature headers, then unpacks successful responses. Before proceeding, getRequst reads the
 * request body into text, and httpSign hashes that text with the current time and a fixed key.
 * getUserAgent fills a string-resource template with app and device details. After the chain
 * returns, a 200 response body is read fully, gunzipped when the response headers mark it as gzip,
 * and rewrapped so later readers get plain bytes; other status codes pass through unchanged.
 */
package com.calsalia.modulebase.data.net.interceptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.calsalia.basic.R;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.DeviceInfoUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.data.net.GZIPUtils;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.utils.Md5Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class AttachHttpHeaderInterceptor implements Interceptor {


    /**
     * Fixed key appended as the last comma-separated part of the text that httpSign hashes.
     */
    private final static String SIGN = "YOUR_SIGN_KEY";

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Headers userHeaders = request.headers();

        // 请求前设置时间戳和RequestId 以及签名
        String time = String.valueOf(System.currentTimeMillis());
        // A fresh random UUID on every call gives each request its own id header value.
        UUID uuid = UUID.randomUUID();
        String requestId = uuid.toString();

        // The body is turned into text before sending so the signature covers it; a request
        // without a body is signed with no body text.
        String requestStr = getRequst(chain.request());

        String sign = httpSign(requestStr, time, SIGN);

        // 打印URL
        LogUtil.e("API_URL:", chain.request().url().toString());

        String method = chain.request().method();

        // set replaces any header of the same name already on the request, so these values
        // override caller-supplied ones; the token is read from the stored TokenBean on every
        // request.
        Headers headers = userHeaders.newBuilder()
                .set("Accept-Encoding", "gzip, deflate")
                .set("User-Agent", getUserAgent())
                .set("X-LONGCHAT-Token", StringUtils.repNull(UserInfoManager.getTokenBean().getToken()))//Token
                .set("X-LONGCHAT-Time", time)
                .set("X-LONGCHAT-RequestId", requestId)
                .set("X-LONGCHAT-Sign", sign)
                .build();
        Response response;
        // Request objects are immutable, so a rebuilt copy carrying the new headers is what gets
        // sent down the chain.
        request = request.newBuilder().headers(headers).build();
        response = chain.proceed(request);
        try {
            int code = response.code();
            if (code == 200) {
                ResponseBody body = response.body();
                if (body != null) {
                    MediaType mediaType = body.contentType();
                    // bytes() reads and closes the original body, which is why a fresh
                    // ResponseBody is built below instead of returning the old one.
                    byte[] content = body.bytes();
                    if (GZIPUtils.isGzip(response.headers())) {// 判断是否是Gzip压缩过的才进行解
                        content = GZIPUtils.uncompress(content);
                    }
                    // The original media type is kept, so downstream converters see the same
                    // content type with the decoded bytes.
                    ResponseBody newBody = ResponseBody.create(mediaType, content);
                    return response.newBuilder().body(newBody).build();
                }
            } else {
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Non-IO failures are wrapped so the method still throws only IOException, as
            // Interceptor.intercept declares.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        // Reached only for a 200 response whose body is null, which is returned untouched.
        return response;
    }


    /**
     * httpheader User-Agent 值
     *
     * @return String
     */
    @SuppressLint("StringFormatMatches")
    private String getUserAgent() {
        Context context = BaseApplication.getInstance();
        // The values below go to String.format in this fixed order, so the template's placeholders
        // must follow the same order.
        String format = context.getResources().getString(R.string.http_api_user_agent);
        String versionName = DeviceInfoUtils.getAppVersion(context);
        String versionCode = "19032103";
        String deviceNo = DeviceInfoUtils.getUUID(context);
        String os = "android";
        String model = Build.MODEL;
        String osv = Build.VERSION.RELEASE;
        String packageName = context.getPackageName();
        String netStatus = DeviceInfoUtils.getNetworkType(context);

        return String.format(format, versionName, versionCode, deviceNo, os, model, osv, packageName, netStatus);
    }

    /**
     * 获取请求体
     */
    private String getRequst(Request request) {
        String stringRequest = "";
        // A null request, or a body that fails to write, yields an empty result; the failure is
        // printed instead of thrown.
        if (request == null) return stringRequest;
        try {
            RequestBody body = request.body();
            if (body != null) {
                // The body is copied into an in-memory buffer so it can be decoded as text here.
                final Buffer buffer = new Buffer();
                body.writeTo(buffer);
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = body.contentType();
                if (contentType != null) {
                    // A charset parameter on the content type overrides the UTF-8 default, e.g.
                    // text/plain; charset=ISO-8859-1 decodes as ISO-8859-1.
                    charset = contentType.charset(charset);
                }
                stringRequest = buffer.readString(charset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringRequest;
    }

    /**
     * md5("requestBody,currentTime,appKey")
     */
    private String httpSign(String requestBody, String currentTime, String appKey) {
        // Joins body, time and key with commas and MD5-hashes the result, e.g. body {"a":1}, time
        // 1000 and key K hash the text {"a":1},1000,K; when StringUtils.isNull reports the time or
        // key as null, the sign is empty.
        return StringUtils.isNull(currentTime) || StringUtils.isNull(appKey) ? "" : Md5Util.getMD5(requestBody.concat(",").concat(currentTime).concat(",").concat(appKey));
    }
}
