package com.calsalia.app.maia.network.biz.response;

import io.reactivex.disposables.Disposable;

/**
 * 请求回调：the steps of one request, in the order they happen.
 */
public interface CallBack<T> {

    void onBefore(Disposable d);

    void onSucceed(T data);

    void onFailed(Exception e);

    void onComplete();
}
