package com.calsalia.app.maia.base.common.http;

import io.reactivex.disposables.Disposable;

/**
 * 请求回调。The type argument of the subclass is the type the response is converted to, so it must
 * be given on the anonymous class itself, e.g. {@code new HttpResponseListener<UserInfo>() {...}}.
 * Uploads and downloads also report progress through it; the other hooks do nothing unless
 * overridden.
 */
public abstract class HttpResponseListener<T> implements HttpProgressListener {

    /**
     * The disposable cancels the request.
     */
    public void onStart(Disposable disposable) {
    }

    public abstract void onSucceed(T data);

    public abstract void onFailed(Exception e);

    public void onComplete() {
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes, boolean done) {
    }
}
