package com.calsalia.ecloud.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 悬浮窗图标, the small round button NotifyUtil keeps floating over other apps.
 */
public class FloatsWindowView extends ImageView {

    public FloatsWindowView(Context context) {
        super(context);
    }
}
