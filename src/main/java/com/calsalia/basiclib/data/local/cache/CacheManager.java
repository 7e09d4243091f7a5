package com.calsalia.basiclib.data.local.cache;

import com.calsalia.basiclib.base.BaseManagers;

import io.rx_cache2.internal.RxCache;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Disk cache behind the cache provider interfaces: each provider method takes the loader Flowable
 * first and then optionally a DynamicKey or DynamicKeyGroup and an EvictProvider / EvictDynamicKey.
 * RxCache keeps the records as JSON in the cache directory.
 */
public class CacheManager {

    private static CacheManager instance;

    private final RxCache rxCache;
    private final File cacheDir;

    private CacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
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

    /**
     * Writes a Serializable object to the file named key in the cache directory, replacing it.
     */
    public void saveObject(Object object, String key) {
        cacheDir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)))) {
            out.writeObject(object);
        } catch (Exception e) {
            new File(cacheDir, key).delete();
        }
    }

    /**
     * The object saved under key, or null when there is none or it can't be read.
     */
    public Object readObject(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
