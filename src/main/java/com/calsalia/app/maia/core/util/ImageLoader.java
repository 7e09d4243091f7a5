/*
 * One shared instance hands each image load to Glide, which ties the request to the given context.
 */
package com.calsalia.app.maia.core.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Description: 图片加载 (web address into an image view, through Glide)
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void showImage(Context context, ImageView imageView, String url) {
        // With an activity context Glide stops the load when that activity is destroyed.
        Glide.with(context).load(url).into(imageView);
    }
}
