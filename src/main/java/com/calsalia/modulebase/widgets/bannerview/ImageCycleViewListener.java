package com.calsalia.modulebase.widgets.bannerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds and handles the pages of an ImageCycleView.
 */
public interface ImageCycleViewListener<T> {

    /**
     * The page view for one item (not yet attached to parent).
     */
    View initContentView(T info, ViewGroup parent, int postion);

    void onImageClick(T info, int postion, View imageView);
}
