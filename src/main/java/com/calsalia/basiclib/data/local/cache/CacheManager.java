package com.calsalia.basiclib.data.local.cache;

import com.calsalia.basiclib.base.BaseManagers;

import io.rx_cache2.internal.RxCache;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.io.File;

/**
 * Disk cache behind the cache provider interfaces: each provider method takes the loader Flowable
 * first and then optionally a DynamicKey or DynamicKeyGroup and an EvictProvider / EvictDynamicKey.
 * RxCache keeps the records as JSON in the cache directory.
 */
public class CacheManager {

    private static CacheManager instance;

    private final RxCache rxCache;

    private CacheManager(File cacheDir) {
        rxCache = new RxCache.Builder().persistence(cacheDir, new GsonSpeaker());
    }

    /**
     * The cache kept in the directory; the first one created is also the shared instance.
     */
    public static synchronized CacheManager get(String cacheDirPath) {
        CacheManager manager = new CacheManager(new File(cacheDirPath));
        if (instance == null) {
            instance = manager;
        }
        return manager;
    }

    /**
     * The shared cache, created by BaseManagers in the app's external cache directory.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            BaseManagers.getAppManagers();
        }
        return instance;
    }

    public <T> T create(Class<T> providers) {
        return rxCache.using(providers);
    }
}
