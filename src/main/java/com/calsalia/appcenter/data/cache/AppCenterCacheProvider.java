/*
 * RxCache provider that wraps a banner-list Flowable supplied by the caller and stores its result
 * under the key "banner-list".
 */
package com.calsalia.appcenter.data.cache;

import com.calsalia.appcenter.entity.BannerEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;
import io.rx_cache2.ProviderKey;

import java.util.List;

public interface AppCenterCacheProvider {

    @ProviderKey("banner-list")
    Flowable<HttpResponseBody<List<BannerEntity>>> getBannerList(Flowable<HttpResponseBody<List<BannerEntity>>> source);
}
