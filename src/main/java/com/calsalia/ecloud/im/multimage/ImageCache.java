/*
 * Holds decoded bitmaps in an LruCache keyed either by Long id or by String path. The type passed
 * to the constructor creates only one of the two caches, and calls for the other key kind add
 * nothing and return null. Each added key is also listed so that clearCache can recycle its
 * bitmap.
 */
package com.calsalia.ecloud.im.multimage;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * key为图片标识，是路径或Id
 */
class ImageCache {

    private final List<Long> imageIds = new ArrayList<Long>();
    private final List<String> imagePaths = new ArrayList<String>();

    public static final int LOAD_BY_ID = 0;
    public static final int LOAD_BY_PATH = 1;

    private LruCache<Long, Bitmap> idMemoryCache;
    private LruCache<String, Bitmap> pathMemoryCache;

    public ImageCache(int type) {
        // The budget is a third of the maximum heap in KB, matching sizeOf, which also counts KB:
        // a 192 MB heap gives 65536 KB, room for about 64 bitmaps of 1 MB.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 3;
        if (type == LOAD_BY_ID) {
            idMemoryCache = new LruCache<Long, Bitmap>(memClass) {
                @Override
                protected int sizeOf(Long key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        } else if (LOAD_BY_PATH == type) {
            pathMemoryCache = new LruCache<String, Bitmap>(memClass) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }


    public void addBitmapToMemoryCache(Long key, Bitmap bitmap) {
        // An existing entry is kept, so adding the same key again leaves the first bitmap in
        // place.
        if (getBitmapFromMemCache(key) == null) {
            if (null != idMemoryCache) {
                idMemoryCache.put(key, bitmap);
                imageIds.add(key);
            }
        }
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            if (null != pathMemoryCache) {
                pathMemoryCache.put(key, bitmap);
                imagePaths.add(key);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(Long key) {
        if (null != idMemoryCache) {
            return idMemoryCache.get(key);
        }
        return null;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (null != pathMemoryCache) {
            return pathMemoryCache.get(key);
        }
        return null;
    }


    public void clearCache() {
        // Clearing happens only in id mode; on a path-mode cache this method has no effect.
        if (null != idMemoryCache) {

            for (long l : imageIds) {
                Bitmap d = idMemoryCache.get(l);
                if (null != d && !d.isRecycled()) {
                    d.recycle();
                }
            }

            // In id mode imagePaths stays empty, since the String add needs a path cache, so this
            // loop never reaches the null pathMemoryCache.
            for (String l : imagePaths) {
                Bitmap d = pathMemoryCache.get(l);
                if (null != d && !d.isRecycled()) {
                    d.recycle();
                }
            }

            // No evictAll here: the bitmaps are recycled already and Android 8+ sizes them 0, so the
            // cache's size check throws; the cache is dropped whole.
            idMemoryCache = null;
        }

    }
}
