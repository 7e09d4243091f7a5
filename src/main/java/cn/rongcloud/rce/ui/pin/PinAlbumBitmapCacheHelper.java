package cn.rongcloud.rce.ui.pin;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * DING 选图时相册缩略图的内存缓存
 */
public class PinAlbumBitmapCacheHelper {
    private static PinAlbumBitmapCacheHelper instance;
    private final LruCache<String, Bitmap> memoryCache;

    private PinAlbumBitmapCacheHelper(int cacheSizeKb) {
        memoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * The cache takes an eighth of the app's memory class, e.g. 32 MB of a 256 MB class. Only the
     * first call creates it; later calls keep the cached pictures.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            instance = new PinAlbumBitmapCacheHelper(am.getMemoryClass() * 1024 / 8);
        }
    }
}
