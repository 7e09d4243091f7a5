/*
 * Adapts the CallBack interface onto an HttpResponseListener by forwarding each of the four events
 * to the matching listener method. All four are skipped when the listener is null, and onSucceed
 * logs the data before forwarding it.
 */
package com.calsalia.app.maia.network.biz.response;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;

import io.reactivex.disposables.Disposable;

/**
 * request 回调适配器
 * 将回调转接为自己定义的接口
 *
 */
public class HttpCallBackAdapter<T> implements CallBack<T> {

    private HttpResponseListener<T> callBack;

    private HttpCallBackAdapter(HttpResponseListener<T> callBack) {
        this.callBack = callBack;
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static <T> HttpCallBackAdapter create(HttpResponseListener<T> callBack) {
        return new HttpCallBackAdapter<T>(callBack);
    }

    @Override
    public void onBefore(Disposable d) {
        if (callBack != null)
            callBack.onStart(d);
    }

    @Override
    public void onSucceed(T data) {
        LogUtils.i("@@@@@@@@@@@@@@@@"+data);
        if (callBack != null)
            callBack.onSucceed(data);
    }

    @Override
    public void onFailed(Exception e) {
        if (callBack != null)
            callBack.onFailed(e);
    }

    @Override
    public void onComplete() {
        if (callBack != null)
            callBack.onComplete();
    }
}
