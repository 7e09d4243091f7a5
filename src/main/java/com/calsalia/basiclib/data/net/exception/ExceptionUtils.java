/*
 * Turns a failed request's Throwable into a toast for the user. handlerException sorts the error
 * into an ExceptionReasonEnum by its type. onException then picks the message by device
 * connectivity: with no network it shows the connect-error string resource, otherwise a fixed
 * server-problem message. The message shown therefore depends on connectivity, not on the reason.
 */
package com.calsalia.basiclib.data.net.exception;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.calsalia.basic.R;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.network.NetWorkUtils;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 统一处理异常
 */
public class ExceptionUtils {
    /**
     * Checks run top to bottom and the first match wins. Socket timeouts are
     * InterruptedIOExceptions, so they count as CONNECT_TIMEOUT.
     */
    public static void handlerException(Throwable throwable) {
        //这里不光是只有连接错误
        if ((throwable instanceof HttpException)) {
            onException(ExceptionReasonEnum.BAD_NETWORK);
        } else if (throwable instanceof ConnectException
                || throwable instanceof UnknownHostException) {
            onException(ExceptionReasonEnum.CONNECT_ERROR);
        } else if (throwable instanceof InterruptedIOException) {
            onException(ExceptionReasonEnum.CONNECT_TIMEOUT);
        } else if (throwable instanceof JsonParseException
                || throwable instanceof JSONException
                || throwable instanceof ParseException) {
            onException(ExceptionReasonEnum.PARSE_ERROR);
        } else {
            onException(ExceptionReasonEnum.UNKNOWN_ERROR);
        }
    }


    /**
     * Runs once per handled error, so each failure shows exactly one short toast.
     */
    private static void onException(ExceptionReasonEnum reason) {
        switch (reason) {
            case CONNECT_ERROR:

                break;
            case CONNECT_TIMEOUT:

                break;
            case BAD_NETWORK:

                break;
            case PARSE_ERROR:

                break;
            case UNKNOWN_ERROR:
            default:
                break;
        }
        //这里的顺序是   1检查网络  2检查服务器状态
        if (!NetWorkUtils.isNetworkConnected(BaseApplication.getInstance())) {
            ToastUtils.showShort(R.string.http_connect_error);
        } else {
            ToastUtils.showShort("服务器开小差了～");
        }

    }
}
