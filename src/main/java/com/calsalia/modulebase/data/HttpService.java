/*
 * Static shortcuts to the RepositoryManager singleton: service returns a Retrofit-created API
 * interface, and cacheService returns one created by CacheManager.
 */
package com.calsalia.modulebase.data;

import com.calsalia.modulebase.data.manager.RepositoryManager;

public class HttpService {

    /**
     * 获取服务
     */
    public static <T> T service(Class<T> tClass){

        return RepositoryManager.getInstance().obtainRetrofitService(tClass);
    }

    public static <T> T cacheService(Class<T> tClass){

        return RepositoryManager.getInstance().obtainCacheService(tClass);
    }
}
