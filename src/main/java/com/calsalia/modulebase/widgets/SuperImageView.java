package com.calsalia.modulebase.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-screen picture view (album, photo preview): zooms and drags like TouchImageView.
 */
public class SuperImageView extends TouchImageView {

    public SuperImageView(Context context) {
        super(context);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
