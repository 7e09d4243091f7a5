package com.calsalia.app.maia.network.biz.func;

import com.calsalia.app.maia.base.common.http.NetworkConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 重连：for retryWhen. A network (I/O) failure resubscribes after TIMEOUT_RECONN seconds, at most
 * MAX_RECONN_NUM times; any other error, or the last network one, goes on to the observer.
 */
public class MapRetryFunction implements Function<Observable<Throwable>, ObservableSource<?>> {

    private int mRetryCount;

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                if ((throwable instanceof IOException) && (mRetryCount < NetworkConfig.MAX_RECONN_NUM)) {
                    mRetryCount++;
                    return Observable.timer(NetworkConfig.TIMEOUT_RECONN, TimeUnit.SECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
