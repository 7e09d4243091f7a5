/*
 * Single entry point for firing Flowable network requests: each public overload picks a subscriber
 * and an optional view, then hands both to RepositoryManager.httpRequest, which does the threading
 * and, only when a view is given, the loading indicator and lifecycle binding.
 */
package com.calsalia.modulebase.data;

import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.basiclib.data.net.BaseSubscriber;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;

import io.reactivex.Flowable;

public final class HttpClient {

    private final String TAG = "Http";

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, on the first call to
     * instance().
     */
    private static class Holder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    private HttpClient() {
    }

    public static HttpClient instance() {
        return Holder.INSTANCE;
    }

    private <T> void request(Flowable<T> observable, BaseSubscriber<T> s, IView iBaseView){
        RepositoryManager.getInstance().httpRequest(observable, s, iBaseView);
    }

    /**
     * 这里会弹出loading
     */
    public <T> void request(Flowable<T> observable, IView iBaseView) {

        // Default subscriber with code handling on: a code other than "0" goes to onFail and
        // SchemaRouter, while success is only logged.
        request(observable, new DefaultSubscriber<T>(true) {
            @Override
            public void onSuccess(T t) {
                LogUtil.d(TAG,"网络请求成功");
            }
        }, iBaseView);
    }

    public <T> void request(Flowable<T> observable, BaseSubscriber<T> s) {

        request(observable, s, null);

    }

    public <T> void request(Flowable<T> observable) {

        request(observable, new DefaultSubscriber<T>(true) {
            @Override
            public void onSuccess(T t) {
                LogUtil.d(TAG,"网络请求成功");
            }
        }, null);
    }
}
