package com.calsalia.basiclib.data.manager;

import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.basiclib.data.net.BaseSubscriber;

import io.reactivex.Flowable;

/**
 * Hands out the network and cache services and runs requests.
 */
public interface IRepositoryManager {
    /**
     * A Retrofit service for the interface.
     */
    <T> T obtainRetrofitService(Class<T> service);

    /**
     * A cache provider for an interface of cache methods (see CacheManager.create).
     */
    <T> T obtainCacheService(Class<T> cache);

    /**
     * Subscribes s to the request; with a view, the view's loading and lifecycle apply.
     */
    <T> void httpRequest(Flowable<T> observable, BaseSubscriber<T> s, IView iBaseView);
}
