/*
 * Keeps a layout resource id and inflates it on demand, so the dialog builds its content from the
 * stored id.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The dialog's content, inflated from a layout.
 */
public class ViewHolder {

    private final int layoutId;

    public ViewHolder(int layoutId) {
        this.layoutId = layoutId;
    }

    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the caller adds the
        // returned view itself.
        return inflater.inflate(layoutId, parent, false);
    }
}
