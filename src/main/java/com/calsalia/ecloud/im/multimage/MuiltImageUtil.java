/*
 * Static helpers for the multi-image picker: counting and collecting the selected items of a
 * PictureFolderItem list, measuring file sizes and turning them into labels, and downscaling a
 * large image into a new JPEG. MAX_SELECT is the limit the grid activity enforces and uses as its
 * label maximum.
 */
package com.calsalia.ecloud.im.multimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.calsalia.ecloud.utils.ScalingUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class MuiltImageUtil {
    public static final int MAX_SELECT = 9;

    private static final String TAG = "MuiltImageUtil";


    public static String formatImageSize(long size) {
        String format;
        // Zero shows the bare label; otherwise up to 1024 KB shows whole KB and anything larger
        // shows MB with two decimals, e.g. 512000 bytes gives 500K and 3145728 bytes gives 3.00M.
        if (size == 0) {
            format = "原图";
        } else {
            double mid = size * 1.0d;
            double s = mid / 1024;
            if (s <= 1024d) {
                format = String.format("原图(%.0fK)", s);
            } else {
                format = String.format("原图(%.2fM)", s / 1024);

            }
        }
        return format;
    }

    public static long calculateImageSize(String path) {
        File file = new File(path);
        long size = 0;
        try {
            if (!file.exists()) {
                Log.e(TAG, "图片不存在:" + path);
            } else {
                InputStream is = new FileInputStream(file);
                // For a file stream, available() gives the bytes left to read, which here is the
                // whole file, returned as an int; a missing or unreadable file yields 0.
                size = is.available();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static int getSelectedCount(List<PictureFolderItem> src) {
        int result = 0;
        for (PictureFolderItem data : src) {
            if (data.isSelected()) {
                result++;
            }
        }
        return result;
    }

    public static ArrayList<String> getSelectedPath(List<PictureFolderItem> src){
        ArrayList<String> result = new ArrayList<String>();
        for (PictureFolderItem data : src) {
            // Paths keep the order of the source list, which is the grid order.
            if (data.isSelected()) {
                result.add(data.getFilePath());
            }
        }
        return result;
    }

    public static String compressImageFile(String origPath, String targetPath,
                                           int scale) {
        String returnPath = null;
        boolean externalStorageAvailable = Environment
                .getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Returns null when external storage is not mounted; callers must handle this apart from
        // the fallback to origPath.
        if (!externalStorageAvailable) {
            return null;
        }

        File origFile = new File(origPath);
        // A file of 102400 bytes (100 KB) or less is used as it is.
        if(origFile.length()<=102400){
            return origPath;
        }


        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        imageOptions.inJustDecodeBounds = true;
        // Decodes bounds only, so outWidth and outHeight are filled without allocating pixels.
        BitmapFactory.decodeFile(origPath, imageOptions);

        imageOptions.inJustDecodeBounds = false;
        int originWidth = imageOptions.outWidth;
        int originHeight = imageOptions.outHeight;
        // scale must be non-zero, because this division happens outside the try. With scale 2, a
        // 4000x3000 image targets 2000x1500.
        int width = originWidth / scale;
        int height = originHeight / scale;
        Bitmap tempBitmap = null;
        try {
            Bitmap roughBitmap = ScalingUtilities.decodeFile(origPath, width, height,
                    ScalingUtilities.ScalingLogic.FIT);
            // If the decoded bitmap is at most 800 on both sides, no file is written and the
            // original path is returned.
            if (roughBitmap.getWidth() > 800
                    || roughBitmap.getHeight() > 800) {
                tempBitmap = ScalingUtilities.createScaledBitmap(
                        roughBitmap, width, height, ScalingUtilities.ScalingLogic.FIT);
            } else {
                roughBitmap.recycle();
                return origPath;
            }
            File targetDir = new File(targetPath);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            // The new file is named after the current time in milliseconds plus .jpg, inside
            // targetPath, which is created if it is missing.
            String filePrefix = System.currentTimeMillis() + "";
            File newFile = new File(targetDir.getAbsolutePath(), filePrefix
                    + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(newFile);
                try {
                    tempBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                } finally {
                    out.close();
                }
                returnPath = newFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tempBitmap.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Any failure inside the try falls back to the original path.
        if (returnPath == null) {
            returnPath = origPath;
        }
        return returnPath;
    }
}
