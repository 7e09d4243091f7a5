package com.calsalia.basiclib.review.utils.file;

import android.content.Context;
import android.os.Environment;

import com.calsalia.basiclib.base.BaseApplication;

import java.io.File;

/**
 * Storage paths of the app. The external app directories give "" while external storage is not
 * mounted.
 */
public final class PathUtils {

    private PathUtils() {
    }

    private static Context app() {
        return BaseApplication.getInstance();
    }

    /**
     * Root of the shared external storage.
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * /data/data/package/cache
     */
    public static String getInternalAppCachePath() {
        return app().getCacheDir().getAbsolutePath();
    }

    /**
     * /data/data/package/shared_prefs
     */
    public static String getInternalAppSpPath() {
        return app().getApplicationInfo().dataDir + File.separator + "shared_prefs";
    }

    /**
     * Android/data/package/cache on external storage.
     */
    public static String getExternalAppCachePath() {
        return path(app().getExternalCacheDir());
    }

    /**
     * Android/data/package/files/Pictures on external storage.
     */
    public static String getExternalAppPicturesPath() {
        return path(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    private static String path(File dir) {
        if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        return dir.getAbsolutePath();
    }
}
