package com.calsalia.workbench.data.api;

import com.calsalia.workbench.entity.WorkBenchFConfigResponse;

import io.reactivex.Flowable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.ProviderKey;

/**
 * 工作台缓存
 */
public interface WorkBenchCacheConfig {
    //缓存key必须包含参数；不然返回值会变化
    //EvictDynamicKey  true 会清除数据，通过网络获取重新缓存
    //EvictProvider    同理
    @ProviderKey("workbench_frontendconfig_list")
    Flowable<WorkBenchFConfigResponse> getFrontendConfigWithCache(Flowable<WorkBenchFConfigResponse> workbenchlist, DynamicKey key, EvictDynamicKey evictDynamicKey);
}
