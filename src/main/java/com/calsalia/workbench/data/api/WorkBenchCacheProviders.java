package com.calsalia.workbench.data.api;

import com.calsalia.workbench.entity.WorkBenchListResponse;

import io.reactivex.Flowable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.ProviderKey;

/**
 * 工作台缓存
 */
public interface WorkBenchCacheProviders {
    //缓存key必须包含参数；不然返回值会变化
    //EvictDynamicKey  true 会清除数据，通过网络获取重新缓存
    //EvictProvider    同理
    @ProviderKey("workbench_todo_list")
    Flowable<WorkBenchListResponse> getTodoListWithCache(Flowable<WorkBenchListResponse> workbenchlist, DynamicKey key, EvictDynamicKey evictDynamicKey);
}
