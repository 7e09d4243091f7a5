/*
 * Fills 42 cells for a month, starting from the Sunday on or before the 1st, then draws them row
 * by row. For each cell it calls the subclass hooks in a fixed order: selection background,
 * marker, then text. mYear and mMonth record the shown month; CalendarView reads them to detect
 * month changes and to turn pages.
 */
package com.calsalia.schedule.widgets.calendar;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 月视图：6 行 × 7 列，从所在周的周日起，含上月末和下月初的日子；子类画每一格
 */
public abstract class MonthView extends BaseView {

    private static final int ROWS = 6;

    int mYear;
    int mMonth;

    public MonthView(Context context) {
        super(context);
    }

    /**
     * 显示某年某月
     */
    void setMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // diff is the number of previous-month cells that lead the grid: a month starting on
        // Wednesday gives 4 - 1 = 3, so cell 0 is day -2, which the delegate normalizes into the
        // previous month.
        int diff = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        mItems.clear();
        for (int i = 0; i < ROWS * 7; i++) {
            // Every cell gets month as its shown month, so spill-over days have currentMonth
            // false.
            mItems.add(mDelegate.day(year, month, i - diff + 1, month));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell size is recomputed on every draw from the current view size.
        measureItems(ROWS);
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = i % 7 * mItemWidth;
            int y = i / 7 * mItemHeight;
            boolean hasScheme = hasScheme(calendar);
            boolean isSelected = isSelected(calendar);
            if (hasScheme) {
                // A selected marked day gets its marker only when onDrawSelected returns true; an
                // unselected marked day always gets it.
                boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, y, true);
                if (drawScheme) {
                    onDrawScheme(canvas, calendar, x, y);
                }
            } else if (isSelected) {
                onDrawSelected(canvas, calendar, x, y, false);
            }
            // Text is always drawn last, so it sits on top of the background and the marker.
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    /**
     * 画选中的背景；返回 true 时继续画标记
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
