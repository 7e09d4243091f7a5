/*
 * Container that treats a mostly vertical drag as a fold command. After inflation it finds its
 * CalendarView child. Both the intercept path and the touch path call fold on each event; fold
 * switches week mode and claims the gesture only when it acts. The last child is taken to be the
 * scrolling content.
 */
package com.calsalia.schedule.widgets.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 日历和下面的内容：向上拖动收起为周视图，向下拖动（内容已在顶部时）展开为月视图
 */
public class CalendarLayout extends LinearLayout {

    private final int mTouchSlop;
    private CalendarView mCalendarView;
    private float mDownX;
    private float mDownY;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several CalendarView children exist, the last one is kept; with none, fold ignores
        // all moves.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CalendarView) {
                mCalendarView = (CalendarView) getChildAt(i);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return fold(ev);
    }

    /**
     * 没有子视图接住的拖动也能收起或展开
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fold(event);
        return true;
    }

    private boolean fold(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mCalendarView != null) {
            float dy = ev.getY() - mDownY;
            // Requiring three touch slops and a dominant vertical component separates a fold from
            // taps and from horizontal page swipes.
            if (Math.abs(dy) > mTouchSlop * 3 && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
                boolean shrink = dy < 0;
                View content = getChildAt(getChildCount() - 1);
                // Does nothing when already in the target mode, or when expanding while the
                // content can still scroll up, so the list scrolls back to its top first.
                if (shrink == mCalendarView.isWeekMode() || (!shrink && content.canScrollVertically(-1))) {
                    return false;
                }
                mCalendarView.setWeekMode(shrink);
                // Returning true from the intercept hands the rest of the gesture to this layout's
                // onTouchEvent.
                return true;
            }
        }
        return false;
    }
}
