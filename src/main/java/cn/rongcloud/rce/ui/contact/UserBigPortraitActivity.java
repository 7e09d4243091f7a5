/*
 * Shows a user's portrait full screen from the URI passed in the launching intent, and closes when
 * the picture is tapped. If the image loader's disk cache already holds the file, the bitmap is
 * taken through the album bitmap cache helper. That helper may return the bitmap at once or hand
 * it over later through its callback, and both paths set the view. Otherwise the image loader
 * downloads the image straight into the view, using options built from the same URI, and on
 * failure the view shows the default portrait.
 */
package cn.rongcloud.rce.ui.contact;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.callkit.BaseNoActionBarActivity;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.plugin.image.AlbumBitmapCacheHelper;
import io.rong.photoview.PhotoView;
import io.rong.photoview.PhotoViewAttacher;

import java.io.File;

public class UserBigPortraitActivity extends BaseNoActionBarActivity{

    private static final String TAG = "UserBigPortraitActivity";

    private String portraitUri;

    private PhotoView portraitView;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.rce_activity_user_big_portrait);
        // The URI must be read before displayPortraitView, which uses it both as the disk-cache
        // key and as the download address.
        portraitUri = getIntent().getStringExtra(Const.PORTRAIT);
        portraitView = (PhotoView) findViewById(R.id.userPortrait);
        displayPortraitView();

        // Only a tap on the photo closes the screen; a tap outside it does nothing.
        portraitView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });
    }

    private void displayPortraitView() {
        // The disk cache is keyed by the URI string, so a hit means this image was already
        // downloaded and no network load is needed.
        File file = ImageLoader.getInstance().getDiskCache().get(portraitUri);

        if (file != null && file.exists()) {
            AlbumBitmapCacheHelper.getInstance().addPathToShowlist(file.getAbsolutePath());
            // Requested with zero sizes; a non-null return is shown right away, and the callback
            // sets the view too when it delivers a bitmap.
            Bitmap bitmap = AlbumBitmapCacheHelper.getInstance().getBitmap(
                    file.getAbsolutePath(),
                    0,
                    0,
                    new AlbumBitmapCacheHelper.ILoadImageCallback() {
                        @Override
                        public void onLoadImageCallBack(Bitmap bitmap, String path,
                                                        Object... objects) {
                            // A null bitmap from the helper is only logged, and the view keeps
                            // whatever it showed before.
                            if (bitmap == null) {
                                RceLog.e(TAG, "bitmap is null.");
                                return;
                            }
                            portraitView.setImageBitmap(bitmap);
                        }
                    });
            if (bitmap !=null) {
                portraitView.setImageBitmap(bitmap);
            }
        } else {
            // Wrapping the PhotoView lets the image loader target it directly.
            ImageViewAware imageAware = new ImageViewAware(portraitView);
            ImageLoader.getInstance().displayImage(portraitUri, imageAware,
                    createDisplayImageOptions(Uri.parse(portraitUri)),new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            RceLog.e(TAG, "onLoadingFailed");
                            // On failure the bundled default portrait is set, replacing the fail
                            // image chosen in the options.
                            portraitView.setImageResource(R.drawable.rce_default_portrait);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }
    }

    /**
     * The placeholder is decoded from the local path of the URI; when that path names no readable
     * image the drawable is null, and the loading, empty and fail states get no image.
     */
    private DisplayImageOptions createDisplayImageOptions(Uri uri) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        Drawable drawable = Drawable.createFromPath(uri.getPath());
        // Memory caching is off, but disk caching is on, so a later open takes the disk-cache
        // branch. RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha. The Handler is
        // bound to the calling thread's looper.
        return builder.resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .showImageOnLoading(drawable)
                .handler(new Handler())
                .build();
    }
}
