/*
 * A ViewPager that takes over a touch gesture from its child views when the vertical distance
 * between press and release is more than 10 pixels.
 */
package com.calsalia.ecloud.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 上下移动超过10像素时拦截触摸事件的ViewPager
 */
public class ClickViewPager extends ViewPager {


    private float startY;

    public ClickViewPager(Context context) {
        super(context);
    }

    public ClickViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event records the start height. On the up event, e.g. down at y=100 and up at
        // y=112, the distance is 12, which is over 10, so the event is intercepted.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float stopY = ev.getY();
                if (Math.abs(stopY-startY) > 10) { //上下移动距离超过10像素，则拦截事件
                    return true;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
