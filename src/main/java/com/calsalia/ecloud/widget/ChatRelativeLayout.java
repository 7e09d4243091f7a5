/*
 * A RelativeLayout that reports each size change to one optional listener, after the superclass
 * has handled the new size. Measuring and layout are passed on to RelativeLayout unchanged.
 */
package com.calsalia.ecloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 聊天fragment最底层的relativeLayout
 */
public class ChatRelativeLayout extends RelativeLayout {

    private final String TAG = ChatRelativeLayout.class.getSimpleName();

    public ChatRelativeLayout(Context context) {
        super(context);
    }

    public ChatRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is optional; with none set, only the superclass sees the change.
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private OnSizeChangedListener listener;

    /**
     * A new listener replaces the previous one, and passing null stops the notifications.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

}
