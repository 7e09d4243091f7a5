/*
 * Base subscriber that turns raw results and errors into onSuccess and onFail calls. When
 * autoHandleCode is set and the value is an HttpResponseBody, onNext treats code "0" as success.
 * Any other code reports the message and routes code, schema and message through SchemaRouter.
 * onError lets the base class run first, then logs and tracks the URL and status of any HTTP
 * failure, including ones bundled in a CompositeException.
 */
package com.calsalia.modulebase.data.net;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.data.net.BaseSubscriber;
import com.calsalia.basiclib.utils.LogUtil;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.Iterator;

import io.reactivex.exceptions.CompositeException;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class DefaultSubscriber<T> extends BaseSubscriber<T> {

    protected final static String SUCCESS = "0";

    /**
     * 是否需要自动管理code
     */
    private final boolean autoHandleCode;

    public DefaultSubscriber(boolean autoHandleCode) {
        this.autoHandleCode = autoHandleCode;
    }

    @Override
    public void onNext(T t) {
        //接口返回为空
        if(t == null) {
            // A null item ends here, and neither onSuccess nor onFail is called.
            return;
        }

        if (autoHandleCode && t instanceof HttpResponseBody) {

            try {
                HttpResponseBody response = (HttpResponseBody) t;
                if (SUCCESS.equals(response.getCode())) {
                    onSuccess(t);
                } else {
                    // Example: code "ES7008" calls onFail with the message, and then SchemaRouter
                    // starts a token refresh.
                    onFail(response.getMsg());
                    SchemaRouter.nav(response.getCode(),response.getSchema(),response.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions thrown inside this branch, including ones from onSuccess, are
                // reported through onFail with their message.
                onFail(e.getMessage());
            }
        } else {
            onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);

        try {
            if (t instanceof CompositeException) {
                CompositeException exp = (CompositeException) t;
                Iterator<Throwable> iterator = exp.getExceptions().iterator();
                while (iterator.hasNext()) {
                    Throwable throwable = iterator.next();
                    if (throwable instanceof HttpException) {
                        handleHttpThrowable(throwable);
                    }
                }
            } else if(t instanceof HttpException) {
                handleHttpThrowable(t);
            }
        } catch (Exception e) {
            // Failures while inspecting the error are only printed, so onError never throws from
            // here.
            e.printStackTrace();
        }
    }

    private void handleHttpThrowable(Throwable t) {

        Response response = ((HttpException) t).response();
        if (response == null) {
            return;
        }
        int code = response.code();
        String Url =response.raw().request().url().url().toString();
        LogUtil.e("API_URL:", Url +"=="+ "code:" + code);
        ZhugeSDK.getInstance().track(BaseApplication.getInstance(),Url);
    }

}
