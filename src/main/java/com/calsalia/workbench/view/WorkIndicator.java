/*
 * Draws one dot per ViewPager page, centred across the view's width and height, and follows the
 * selected page through a page-change listener.
 */
package com.calsalia.workbench.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 卡片分页指示器：每页一个圆点，当前页为蓝色
 */
public class WorkIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int current;

    public WorkIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Taking the current page now makes the right dot blue before the first swipe.
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setViewPager has been called with a pager that has an adapter.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Radius is a quarter of the height and centres are four radii apart; height 40, width 200
        // and 3 pages give r 10, gap 40, first x (200 - 80) / 2 = 60, dots at 60, 100 and 140.
        float r = getHeight() / 4f;
        float gap = r * 4;
        float x = (getWidth() - gap * (count - 1)) / 2f;
        // With zero pages the loop never runs and the view stays empty.
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.parseColor("#3A8DF0") : Color.parseColor("#D8D8D8"));
            canvas.drawCircle(x + i * gap, getHeight() / 2f, r, paint);
        }
    }
}
