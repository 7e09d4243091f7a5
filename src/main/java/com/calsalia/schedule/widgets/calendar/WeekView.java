/*
 * Builds the seven cells of the week that contains a given day, starting on Sunday, and draws them
 * in one row with the same hook order as the month grid: selection, marker, text. Cells keep the
 * caller's shown month, so week days outside it count as other-month days.
 */
package com.calsalia.schedule.widgets.calendar;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 周视图：一行 7 天，从周日起；子类画每一格
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    /**
     * 显示某天所在的一周，shownMonth 之外的日子算作其他月
     */
    void setWeek(Calendar dayInWeek, int shownMonth) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(dayInWeek.getYear(), dayInWeek.getMonth() - 1, dayInWeek.getDay());
        // A Thursday gives diff 5 - 1 = 4, so the cells run from day - 4 to day + 2; the delegate
        // normalizes any overflow across month ends.
        int diff = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        mItems.clear();
        for (int i = 0; i < 7; i++) {
            mItems.add(mDelegate.day(dayInWeek.getYear(), dayInWeek.getMonth(), dayInWeek.getDay() - diff + i, shownMonth));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With one row, the cell height is the full view height.
        measureItems(1);
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            // Only x varies; subclasses draw each cell from the top of the view.
            int x = i * mItemWidth;
            boolean hasScheme = hasScheme(calendar);
            boolean isSelected = isSelected(calendar);
            if (hasScheme) {
                // A selected marked day gets its marker only when onDrawSelected returns true.
                boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, true);
                if (drawScheme) {
                    onDrawScheme(canvas, calendar, x);
                }
            } else if (isSelected) {
                onDrawSelected(canvas, calendar, x, false);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected);
        }
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
