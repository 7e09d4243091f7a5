/* Stand-in for the image loader inside the IM SDK (not served by any registry): hands on to Universal Image
 * Loader (com.nostra13.universalimageloader), which the IM client starts (RongIMClient.init). */
package io.rong.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imageloader.core.listener.ImageLoadingListener;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView) {
        start(imageView);
        loader.displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageViewAware imageAware, DisplayImageOptions options, final ImageLoadingListener listener) {
        start(imageAware.getWrappedView());
        loader.displayImage(uri, imageAware, options != null ? options.options : null,
                listener == null ? null : new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        listener.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        // Only the cause is passed on; the failure type that Universal Image
                        // Loader's FailReason also gives through getType is dropped here.
                        listener.onLoadingFailed(imageUri, view, new FailReason(failReason.getCause()));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        listener.onLoadingComplete(imageUri, view, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        listener.onLoadingCancelled(imageUri, view);
                    }
                });
    }

    /** The files of loaded images (get(uri) gives the file of one, or null). */
    public DiskCache getDiskCache() {
        return loader.getDiskCache();
    }

    public void clearMemoryCache() {
        loader.clearMemoryCache();
    }

    /** Starts the loader with its defaults if the IM client hasn't yet. */
    private void start(View view) {
        // The loader is started here with default settings on first display, whereas Universal
        // Image Loader throws IllegalStateException when it is used before init; with a null view
        // nothing is started, so that throw still comes.
        if (!loader.isInited() && view != null) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
    }
}
