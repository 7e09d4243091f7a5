/*
 * Shows the items one page at a time in a ViewPager, with page views built and clicks handled by
 * the listener given to setImageResources. While cycling is on, a main-thread Runnable advances
 * one page and posts itself again every four seconds. Detaching from the window drops the pending
 * post, and attaching starts it again if cycling was on. The indicator group gets one dot per
 * item, and every page change repaints them so only the current one is opaque white.
 * setCircleGroup must come before setImageResources for dots to appear.
 */
package com.calsalia.modulebase.widgets.bannerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: pages the items in a loop, moving on every few seconds while cycling, with one dot per
 * item in the indicator group (the current one highlighted).
 */
public class ImageCycleView<T> extends FrameLayout {

    private static final long CYCLE_MILLIS = 4000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> items = new ArrayList<>();
    private ImageCycleViewListener<T> listener;
    private LinearLayout circleGroup;
    /**
     * Set by startImageCycle and never cleared in this class; onAttachedToWindow reads it to
     * resume the cycle.
     */
    private boolean cycling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            slidingToNext();
            if (cycling) {
                // Posts again only while cycling, so each run schedules the next.
                handler.postDelayed(this, CYCLE_MILLIS);
            }
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    /**
     * The layout that receives the indicator dots.
     */
    public void setCircleGroup(LinearLayout circleGroup) {
        this.circleGroup = circleGroup;
    }

    public void setImageResources(List<T> data, ImageCycleViewListener<T> listener) {
        this.listener = listener;
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // A new adapter on every call, so the pager rebuilds its pages from the fresh item list.
        pager.setAdapter(new CycleAdapter());
        if (circleGroup != null) {
            circleGroup.removeAllViews();
            // Dots are 6 dp squares with half a dot of margin on each side, e.g. 12 px with 6 px
            // margins at density 2.
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < items.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = size / 2;
                params.rightMargin = size / 2;
                circleGroup.addView(dot, params);
            }
        }
        markDot(0);
    }

    public void startImageCycle() {
        cycling = true;
        // Drops any pending post first, so repeated calls keep a single 4-second chain.
        handler.removeCallbacks(next);
        handler.postDelayed(next, CYCLE_MILLIS);
    }

    /**
     * Shows the next item (the first after the last).
     */
    public void slidingToNext() {
        if (items.size() > 1) {
            int position = pager.getCurrentItem() + 1;
            // Wraps to the first item after the last, and only forward steps animate: with 3
            // items, from position 2 the next is 3 % 3 = 0, set without scrolling back across
            // every page.
            pager.setCurrentItem(position % items.size(), position < items.size());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            startImageCycle();
        }
    }

    private void markDot(int position) {
        if (circleGroup == null) {
            return;
        }
        for (int i = 0; i < circleGroup.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Rebuilds every dot's oval background; the dot at position is solid white, the rest
            // white at alpha 100.
            dot.setColor(i == position ? Color.WHITE : Color.argb(100, 255, 255, 255));
            circleGroup.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private final class CycleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final T item = items.get(position);
            // The listener builds the page and later receives its clicks, with the item and
            // position captured here.
            final View view = listener.initContentView(item, container, position);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(item, position, view);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
