/*
 * Entry point for image loading that returns a new LxGlideBuilder for each call, so no settings
 * carry over between loads.
 */
package com.calsalia.modulebase.utils.glide;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Glide 加载图片的帮助类
 */
public class LxGlide {

    public static LxGlideBuilder with(@NonNull Context context) {

        return new LxGlideBuilder(context);
    }
}
