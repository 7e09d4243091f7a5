/*
 * Declares an RxCache provider that caches the work-circle list response under the provider key
 * work_circle_list, split per call by a dynamic key and evicted on request.
 */
package com.calsalia.modulecircle.api;

import com.calsalia.modulecircle.entity.CircleListResponse;

import io.reactivex.Flowable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.ProviderKey;

public interface WorkCircleCacheProvider {
  @ProviderKey("work_circle_list")
  Flowable<CircleListResponse> getWorkCircleCacheList(
    Flowable<CircleListResponse> circleListResponse ,
    DynamicKey dynamicKey ,
    EvictDynamicKey evictDynamicKey
  );
}
