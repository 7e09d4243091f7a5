package com.calsalia.basiclib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar files: one PNG per user, named by the user code, in the album directory.
 */
public final class FileHelperUtil {

    private FileHelperUtil() {
    }

    /**
     * Writes (replaces) the user's avatar in dir; false when it could not be written.
     */
    public static boolean writeUserAlbum(String dir, String userCode, Bitmap bitmap) {
        if (bitmap == null || StringUtils.isNull(userCode)) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, userCode));
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The user's avatar decoded at about width x height (subsampled, never enlarged), or null when
     * there is no such file.
     */
    public static Bitmap getUserSmallAlbum(String dir, String userCode, int width, int height) {
        File file = StringUtils.isNull(userCode) ? null : new File(dir, userCode);
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
