/*
 * Lazily creates one BaseManagers instance and a CacheManager rooted at a DataCache folder under
 * the app's external cache directory; getCacheManager returns null until getAppManagers has run
 * once.
 */
package com.calsalia.basiclib.base;

import com.calsalia.basiclib.data.local.cache.CacheManager;

import java.io.File;

public class BaseManagers {
    private static BaseManagers managers;
    private static CacheManager cacheManager;

    public static BaseManagers getAppManagers() {
        if (managers == null) {
            managers = new BaseManagers();
        }
        if (cacheManager == null) {
            cacheManager = CacheManager.get(BaseApplication.getInstance().getExternalCacheDir().getAbsolutePath() + File.separator + "DataCache");
        }

        return managers;
    }

    public static CacheManager getCacheManager() {
        return cacheManager;
    }
}
