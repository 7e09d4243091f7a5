package com.calsalia.modulebase.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads network images into image views with Glide.
 */
public final class GlideImageUtil {

    private static final GlideImageUtil INSTANCE = new GlideImageUtil();

    private GlideImageUtil() {
    }

    public static GlideImageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The default image shows while loading, and stays when the url is empty or fails.
     */
    public void loadImage(Context context, String url, ImageView imageView, @DrawableRes int defaultRes) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(imageView);
    }

    /**
     * The listener hears the outcome of the load.
     */
    public void loadImage(Context context, String url, ImageView imageView, RequestListener<Drawable> listener) {
        Glide.with(context).load(url).listener(listener).into(imageView);
    }
}
