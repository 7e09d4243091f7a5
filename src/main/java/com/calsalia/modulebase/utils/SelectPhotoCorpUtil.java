package com.calsalia.modulebase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.calsalia.basiclib.review.utils.ToastUtils;

import java.io.File;

/**
 * Gets a square avatar picture: from the album (request 20) or the camera (request 21), then
 * through the system crop (request 22). The photo and the crop are written to one file,
 * getUserHeaderImage(). Requests go through the fragment when one is given, else the activity.
 */
public class SelectPhotoCorpUtil {

    public static final int REQUEST_ALBUM = 20;
    public static final int REQUEST_CAMERA = 21;
    public static final int REQUEST_CROP = 22;

    private final Activity activity;
    private final Fragment fragment;
    private final String headerImagePath;

    public SelectPhotoCorpUtil(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        headerImagePath = new File(dir, "user_header.jpg").getAbsolutePath();
    }

    /** Authority of the app's FileProvider, which shares the cache and files folders. */
    public static String getFileProviderNameLX(Context context) {
        return context.getPackageName() + ".rce.fileprovider";
    }

    public String getUserHeaderImage() {
        return headerImagePath;
    }

    public void selectAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, REQUEST_ALBUM);
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(new File(headerImagePath)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
    }

    /** Crops uri to an outputX by outputY square written to getUserHeaderImage(). */
    public void cropImageUri(Uri uri, int outputX, int outputY) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(new File(headerImagePath)));
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CROP);
    }

    private Uri shareable(File file) {
        return FileProvider.getUriForFile(activity, getFileProviderNameLX(activity), file);
    }

    private void start(Intent intent, int requestCode) {
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ToastUtils.showShort("没有可用的应用");
            return;
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
