/* Stand-in for the IM SDK's UI kit (not served by any registry): decodes pictures of the device off the main
 * thread, scaled down to the asked size, and keeps them in a memory cache. A callback comes only for paths still on
 * the show list. */
package io.rong.imkit.plugin.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumBitmapCacheHelper {
    public interface ILoadImageCallback {
        void onLoadImageCallBack(Bitmap bitmap, String path, Object... objects);
    }

    private static final AlbumBitmapCacheHelper INSTANCE = new AlbumBitmapCacheHelper();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };
    private final Set<String> showList = Collections.synchronizedSet(new HashSet<String>());
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    public static AlbumBitmapCacheHelper getInstance() {
        return INSTANCE;
    }

    public void addPathToShowlist(String path) {
        showList.add(path);
    }

    public void removePathFromShowlist(String path) {
        showList.remove(path);
    }

    /** The cached picture, or null: then it is decoded (at least width x height when they are > 0) and called back. */
    public Bitmap getBitmap(final String path, final int width, final int height, final ILoadImageCallback callback,
                            final Object... objects) {
        final String key = path + "@" + width + "x" + height;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        pool.execute(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
            main.post(() -> {
                if (callback != null && showList.contains(path)) {
                    callback.onLoadImageCallBack(bitmap, path, objects);
                }
            });
        });
        return null;
    }
}
