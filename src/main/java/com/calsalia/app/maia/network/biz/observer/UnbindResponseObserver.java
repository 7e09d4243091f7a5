/*
 * Forwards an RxJava stream's events straight to an HttpResponseListener, with no loading view and
 * no lifecycle binding. The request classes subscribe with it when lifecycle binding is cancelled.
 */
package com.calsalia.app.maia.network.biz.observer;

import android.support.annotation.NonNull;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.network.common.exception.ExceptionEngine;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class UnbindResponseObserver<T> implements Observer<T> {

    private HttpResponseListener<T> mHttpListener;

    public UnbindResponseObserver (@NonNull HttpResponseListener<T> httpListener) {
        mHttpListener = httpListener;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // Each callback skips the listener when it is null.
        if (mHttpListener != null) {
            mHttpListener.onStart(disposable);
        }
    }

    @Override
    public void onNext(T t) {
        if (mHttpListener != null) {
            mHttpListener.onSucceed(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (mHttpListener != null) {
            // As in ResponseObserver, failures are converted by ExceptionEngine.handleException
            // before the listener sees them.
            mHttpListener.onFailed(ExceptionEngine.handleException(e));
        }
    }

    @Override
    public void onComplete() {
        if (mHttpListener != null) {
            mHttpListener.onComplete();
        }
    }

}
