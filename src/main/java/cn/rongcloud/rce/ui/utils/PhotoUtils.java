/*
 * Runs the portrait flow for one screen: takePicture or selectPicture starts another app, and the
 * owner forwards its result to onActivityResult, which sends the photo to crop. crop either starts
 * the system crop screen for a second round or cuts the square itself, and the listener then
 * receives the final file or a cancel. cameraUri and uploadFileUri carry state between rounds, so
 * the same instance must receive every result of one flow. Files live under a "portrait" folder of
 * the external cache, or of the internal cache when there is none, and reach other apps through
 * FileProvider.
 */
package cn.rongcloud.rce.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import cn.rongcloud.rce.lib.log.RceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a portrait: from the camera (request 3) or the gallery (request 4), then square-cropped
 * (request 2) into the upload file. Each activity hands its results for 2, 3 and 4 on to
 * onActivityResult.
 */
public class PhotoUtils {
    private static final String TAG = PhotoUtils.class.getSimpleName();
    static final int REQUEST_CROP = 2;
    static final int REQUEST_TAKE_PHOTO = 3;
    static final int REQUEST_PICK_PHOTO = 4;
    /**
     * 头像裁剪后的边长
     */
    private static final int CROP_SIZE = 480;

    /**
     * onPhotoCancel is also used for failures, not only when the user backs out.
     */
    interface OnPhotoResultListener {
        void onPhotoResult(File file);

        void onPhotoCancel();
    }

    private final OnPhotoResultListener listener;
    private String targetId;
    private Uri cameraUri;
    /**
     * Set in crop before the crop screen starts; the REQUEST_CROP result reads it back as the
     * output file.
     */
    private Uri uploadFileUri;

    PhotoUtils(OnPhotoResultListener listener) {
        this.listener = listener;
    }

    /**
     * Whose portrait this is; it names the files, so two portraits don't share one.
     */
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    Uri getUploadFileUri() {
        return uploadFileUri;
    }

    void setUploadFileUri(Uri uri) {
        uploadFileUri = uri;
    }

    void takePicture(Activity activity) {
        File file = newFile(activity, "camera");
        // Kept as a file URI because the later crop works from this file, not from the result
        // data.
        cameraUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera gets a FileProvider content URI with a write grant, since another app cannot
        // write to a plain file path here.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no app answers the intent, nothing starts and the listener is never called.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any result other than OK cancels, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            listener.onPhotoCancel();
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                crop(activity, cameraUri);
                break;
            case REQUEST_PICK_PHOTO:
                if (data != null && data.getData() != null) {
                    crop(activity, data.getData());
                } else {
                    listener.onPhotoCancel();
                }
                break;
            case REQUEST_CROP:
                // With a null uploadFileUri neither listener method is called.
                if (uploadFileUri != null) {
                    listener.onPhotoResult(new File(uploadFileUri.getPath()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the system's crop screen for a square; without one, the middle square of the picture
     * is cut here and taken as the result.
     */
    private void crop(Activity activity, Uri source) {
        if (source == null) {
            return;
        }
        File output = newFile(activity, "crop");
        uploadFileUri = Uri.fromFile(output);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // A file URI, such as the camera's, is turned into a FileProvider URI the crop app can
        // read; a gallery content URI is passed on as it came.
        Uri readable = "file".equals(source.getScheme()) ? shareUri(activity, new File(source.getPath())) : source;
        intent.setDataAndType(readable, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        // The crop app writes to the output file instead of returning the image in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(activity, output));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CROP);
            return;
        }
        try {
            // This is the fallback when no crop screen exists; the source is read directly in this
            // process.
            InputStream in = activity.getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (in != null) {
                in.close();
            }
            if (bitmap == null) {
                listener.onPhotoCancel();
                return;
            }
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // A 1200x800 picture gives side 800 and offsets 200 and 0; a 300x500 one gives side
            // 300 and offsets 0 and 100.
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            // Scales down to at most CROP_SIZE and never up: 800 becomes 480, while 300 stays 300.
            writeJpeg(Bitmap.createScaledBitmap(square, Math.min(side, CROP_SIZE), Math.min(side, CROP_SIZE), true), output);
            listener.onPhotoResult(output);
        } catch (IOException e) {
            RceLog.e(TAG, "crop failed: " + e.getMessage());
            listener.onPhotoCancel();
        }
    }

    static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 90; the stream closes even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    private File newFile(Activity activity, String kind) {
        File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "portrait");
        dir.mkdirs();
        // Names are kind, then targetId when set, then the current millis, e.g.
        // "crop_u1_<millis>.jpg", or "crop_<millis>.jpg" without a target.
        return new File(dir, kind + "_" + (targetId == null ? "" : targetId + "_") + System.currentTimeMillis() + ".jpg");
    }

    private static Uri shareUri(Activity activity, File file) {
        // The authority is the package name plus ".rce.fileprovider"; FileProvider throws for a
        // file outside its configured paths.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".rce.fileprovider", file);
    }
}
