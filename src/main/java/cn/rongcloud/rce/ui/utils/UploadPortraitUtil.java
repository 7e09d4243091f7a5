/*
 * Turns a photo chosen through PhotoUtils into two uploads. The constructor's result listener
 * passes the picked file to upload, which writes a 120-pixel square thumbnail next to it. It then
 * uploads the large file and, only after that succeeds, the thumbnail. Results go to whichever
 * listener is set when each callback fires, and the first failure ends the chain with one
 * onUploadFailed. The upload-file Uri accessors pass straight through to the shared PhotoUtils.
 */
package cn.rongcloud.rce.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;

import java.io.File;
import java.io.IOException;

/**
 * Picks a new portrait (camera or gallery, cropped square) and uploads it twice: the cropped
 * picture and a small thumbnail. The listener hears both addresses on the UI thread.
 */
public class UploadPortraitUtil {
    /**
     * 缩略图边长
     */
    private static final int THUMB_SIZE = 120;

    /**
     * thumbUrl comes first in onUploadSuccess, although the large file is the one uploaded first.
     */
    public interface onUploadPortraitListener {
        void onUploadSuccess(String thumbUrl, String largeUrl);

        void onUploadFailed(RceErrorCode errorCode);
    }

    private final Activity activity;
    private final PhotoUtils photoUtils;
    private onUploadPortraitListener listener;

    public UploadPortraitUtil(Activity activity) {
        this.activity = activity;
        // A cancelled pick is ignored, so the listener hears nothing in that case.
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(File file) {
                upload(file);
            }

            @Override
            public void onPhotoCancel() {
            }
        });
    }

    public void setUploadPortraitListener(onUploadPortraitListener listener) {
        this.listener = listener;
    }

    public PhotoUtils getPhotoUtils() {
        return photoUtils;
    }

    public Uri getUploadFileUri() {
        return photoUtils.getUploadFileUri();
    }

    public void setUploadFileUri(Uri uri) {
        photoUtils.setUploadFileUri(uri);
    }

    /**
     * 选择头像来源: 拍照 或 从相册选择
     */
    public void showPhotoDialog() {
        // The item order fixes the meaning of which: index 0 takes a photo and any other index
        // picks from the gallery. The cancel button only closes the dialog.
        String[] items = {activity.getString(R.string.rce_take_photo), activity.getString(R.string.rce_select_from_album)};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            photoUtils.takePicture(activity);
                        } else {
                            photoUtils.selectPicture(activity);
                        }
                    }
                })
                .setNegativeButton(R.string.rce_cancel, null)
                .show();
    }

    private void upload(final File large) {
        // The thumbnail goes in the large file's folder under a thumb_ prefix, so a picked file
        // with the same name leads to the same thumbnail path.
        final File thumb = new File(large.getParentFile(), "thumb_" + large.getName());
        Bitmap bitmap = BitmapFactory.decodeFile(large.getAbsolutePath());
        try {
            // decodeFile gives null for a file it can't read as an image. That case joins the
            // write failure below and is reported as INVALID_PARAMETER directly from upload,
            // before any network call.
            if (bitmap == null) {
                throw new IOException("not a picture: " + large);
            }
            // The bitmap is scaled straight to 120 by 120, so the aspect ratio is kept only when
            // the crop was square.
            PhotoUtils.writeJpeg(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true), thumb);
        } catch (IOException e) {
            if (listener != null) {
                listener.onUploadFailed(RceErrorCode.INVALID_PARAMETER);
            }
            return;
        }
        ThemeTask.getInstance().uploadFile(large, new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(final String largeUrl) {
                // The thumbnail goes up only after the large file succeeds, and largeUrl is held
                // until both addresses are known.
                ThemeTask.getInstance().uploadFile(thumb, new SimpleResultCallback<String>() {
                    @Override
                    public void onSuccessOnUiThread(String thumbUrl) {
                        if (listener != null) {
                            listener.onUploadSuccess(thumbUrl, largeUrl);
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        if (listener != null) {
                            listener.onUploadFailed(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                if (listener != null) {
                    listener.onUploadFailed(errorCode);
                }
            }
        });
    }
}
