/*
 * Builds the app's storage directory paths once, when the class is first initialized, from the
 * values PathUtils returns. Java runs static field initializers and the static block in the order
 * they are written, so the fields above the block are set first and the photo path last. Every
 * derived path except the bitmap output path is the external storage root plus fixed subfolders.
 */
package com.calsalia.basiclib.review.utils.constants;

import android.text.TextUtils;

import com.calsalia.basiclib.review.utils.file.PathUtils;

import java.io.File;

public final class PathConstants {
    private static final String INTERNAL_CACHE_PATH = PathUtils.getInternalAppCachePath();
    public static final String EXTERNAL_CACHE_PATH = PathUtils.getExternalAppCachePath();
    public static final String EXTERNAL_FILE_PATH = PathUtils.getExternalStoragePath();

    /**
     * Bitmap压缩输出的路径
     */
    public static final String BITMAP_COMPRESS_OUTPUT_PATH;

    private static final String APP_SP_PATH = PathUtils.getInternalAppSpPath();

    /**
     * webView 本地缓存路径
     */
    public static final String WEB_VIEW_CACHE_PATH;

    /**
     * webView 下载路径
     */
    public static final String WEB_VIEW_DOWNLOAD_PATH;

    /**
     * webView Debug 文件下载保存路径
     */
    public static final String WEB_VIEW_DEBUG_PATH;

    static {
        String tempPath = PathUtils.getExternalAppPicturesPath();
        // TextUtils.isEmpty treats null and "" alike, so either result falls back to the internal
        // cache directory.
        BITMAP_COMPRESS_OUTPUT_PATH = TextUtils.isEmpty(tempPath) ? PathUtils.getInternalAppCachePath() : tempPath;
        // The three web view paths share one parent folder, and each ends with a separator so
        // callers can append a file name directly.
        WEB_VIEW_CACHE_PATH = PathUtils.getExternalStoragePath() + File.separator + "longfor" + File.separator + "web" + File.separator + "cache" + File.separator;
        WEB_VIEW_DOWNLOAD_PATH = PathUtils.getExternalStoragePath() + File.separator + "longfor" + File.separator + "web" + File.separator + "download" + File.separator;
        WEB_VIEW_DEBUG_PATH = PathUtils.getExternalStoragePath() + File.separator + "longfor" + File.separator + "web" + File.separator
                + "debug" + File.separator;
    }

    /**
     * 拍照图片输出路径
     */
    public static final String TAKE_PHOTO_OUTPUT_PATH = PathUtils.getExternalStoragePath() + File.separator + "longfor" + File.separator + "picture"
            + File.separator + "takePhoto" + File.separator;

}
