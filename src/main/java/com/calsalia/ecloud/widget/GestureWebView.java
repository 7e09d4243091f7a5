/*
 * A bridge web view that asks its ancestors not to intercept on every dispatched and intercepted
 * touch event, so parent containers do not take its gestures. After preventParentTouchEvent is
 * called, move events are also reported as consumed. The next up or cancel then calls
 * performClick, withdraws the request and clears the flag, so this mode lasts for one gesture.
 */
package com.calsalia.ecloud.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calsalia.modulebase.browser.bridge.BridgeWebView;

/**
 * 可以阻止父控件拦截触摸事件的webview
 */
@SuppressLint("NewApi")
public class GestureWebView extends BridgeWebView {

    /**
     * Pixel distance used by moved().
     */
    private final int mMoveThreshold = 150;
    private long mDownTime;
    private float mDownXValue;
    private float mDownYValue;
    private float mLastTouchX;
    private float mLastTouchY;
    private final boolean mHasMoved = false;
    private GestureChangeListener mGestureChangeListener;
    /**
     * Set by preventParentTouchEvent and cleared when the gesture ends in onTouchEvent.
     */
    private boolean mPreventParentTouch;

    private interface GestureChangeListener {
        void onGestureChange();
    }

    public GestureWebView(Context context) {
        super(context);
    }

    public GestureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setOnGestureListener(
            GestureChangeListener onGestureChangeListener) {
        mGestureChangeListener = onGestureChangeListener;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


    //将被webview捕获的action_up事件强制由原webview的performclick处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first. Its result is kept, except for move events in
        // this mode, which are reported as consumed.
        boolean result = super.onTouchEvent(event);
        if (mPreventParentTouch) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    requestDisallowInterceptTouchEvent(true);
                    result = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    // Both up and cancel run performClick, so in this mode a cancelled gesture
                    // also counts as a click.
                    performClick();
                    requestDisallowInterceptTouchEvent(false);
                    mPreventParentTouch = false;
                    break;
            }
        }
        return result;
    }

    public void preventParentTouchEvent() {
        mPreventParentTouch = true;
    }

    private boolean moved(MotionEvent event) {
        return Math.abs(event.getX() - mLastTouchX) > mMoveThreshold
                || Math.abs(event.getY() - mLastTouchY) > mMoveThreshold;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The request is repeated for every event, before the superclass dispatches it, including
        // the down event that starts a gesture.
        requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(arg0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
