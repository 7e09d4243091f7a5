package com.calsalia.modulebase.widgets;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Popup window that fades and scales in and out, closes on an outside touch and takes focus.
 */
public class BaseAnimationPopupWindow extends PopupWindow {

    private final Context context;

    public BaseAnimationPopupWindow(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    public Context getContext() {
        return context;
    }
}
