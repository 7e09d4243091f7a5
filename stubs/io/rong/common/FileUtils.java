/* Stand-in for the IM SDK (not served by any registry): file helpers. */
package io.rong.common;

import android.content.Context;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** The folder dir in the app's cache (external when there is one), created if missing. */
    public static String getCachePath(Context context, String dir) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File folder = new File(base, dir);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
