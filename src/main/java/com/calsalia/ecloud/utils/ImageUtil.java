package com.calsalia.ecloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.calsalia.ecloud.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Bitmap decoding, rotation and file type icons.
 */
public class ImageUtil {

    /**
     * Longest side getSmallBitmap decodes to.
     */
    private static final int SMALL_SIZE = 800;

    /**
     * The image decoded to fit inside width x height, or null when it cannot be decoded.
     */
    public static Bitmap resizeBitmap(File file, int width, int height) {
        Bitmap rough = ScalingUtilities.decodeFile(file.getAbsolutePath(), width, height, ScalingUtilities.ScalingLogic.FIT);
        if (rough == null || (rough.getWidth() <= width && rough.getHeight() <= height)) {
            return rough;
        }
        Bitmap scaled = ScalingUtilities.createScaledBitmap(rough, width, height, ScalingUtilities.ScalingLogic.FIT);
        rough.recycle();
        return scaled;
    }

    /**
     * The image subsampled so its longer side is about SMALL_SIZE pixels (for previews).
     */
    public static Bitmap getSmallBitmap(String path) {
        return ScalingUtilities.decodeFile(path, SMALL_SIZE, SMALL_SIZE, ScalingUtilities.ScalingLogic.FIT);
    }

    /**
     * The whole image, or null when it cannot be decoded.
     */
    public static Bitmap decodeImage(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return getSmallBitmap(path);
        }
    }

    /**
     * Clockwise rotation (0, 90, 180 or 270) that the photo's EXIF orientation asks for.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A copy rotated clockwise by degree.
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Icon for a file name: file_img for images, else the drawable named "file_" + extension
     * when the app has one, else file_unknown.
     */
    public static int getFileIcon(String fileName, Context context) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
        if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
            return R.drawable.file_img;
        }
        if (ext.matches("[a-z0-9]+")) {
            int id = context.getResources().getIdentifier("file_" + ext, "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return R.drawable.file_unknown;
    }
}
