package com.calsalia.app.maia.network.common.exception;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 异常转换：turns what a request stream failed with into the Exception the listener gets, with a
 * message a user can be shown. The original error is kept as its cause.
 */
public class ExceptionEngine {

    private ExceptionEngine() {
    }

    public static Exception handleException(Throwable e) {
        String message;
        if (e instanceof HttpException) {
            message = "网络错误(" + ((HttpException) e).code() + ")";
        } else if (e instanceof SocketTimeoutException) {
            message = "网络连接超时";
        } else if ((e instanceof ConnectException) || (e instanceof UnknownHostException)) {
            message = "网络连接失败";
        } else if ((e instanceof JsonParseException) || (e instanceof JSONException)
                || (e instanceof ParseException)) {
            message = "数据解析错误";
        } else if (e instanceof Exception) {
            return (Exception) e;
        } else {
            message = "未知错误";
        }
        return new Exception(message, e);
    }
}
