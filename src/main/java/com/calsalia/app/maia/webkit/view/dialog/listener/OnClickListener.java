package com.calsalia.app.maia.webkit.view.dialog.listener;

import android.support.annotation.NonNull;
import android.view.View;

import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;

/**
 * A click on one of the dialog content's views.
 */
public interface OnClickListener {

    void onClick(@NonNull LongForDialog dialog, @NonNull View view);
}
