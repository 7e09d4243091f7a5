package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager as tall as its current page says it is (setCurrentPositionHeight), so pages of
 * different lengths fit inside a scrolling screen.
 */
public class CustomViewPager extends ViewPager {
    private int currentPositionHeight;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPositionHeight(int height) {
        if (currentPositionHeight != height) {
            currentPositionHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentPositionHeight > 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(currentPositionHeight, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
