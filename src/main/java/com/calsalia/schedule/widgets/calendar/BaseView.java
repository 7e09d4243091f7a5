/*
 * Shared base for the month and week grids: it prepares the paints, holds the cell list that
 * subclasses fill, and turns a finished touch into either a page turn or a cell selection sent
 * back to the owning CalendarView. setup must run before any draw or touch, because hasScheme,
 * isSelected and onTouchEvent all read the delegate and the calendar view it stores.
 */
package com.calsalia.schedule.widgets.calendar;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 月视图和周视图的共同部分：画笔、格子大小、格子里的日子；点一格选中，横向拖过四分之一宽度翻页
 */
abstract class BaseView extends View {

    protected final Paint mCurMonthTextPaint = new Paint();
    protected final Paint mOtherMonthTextPaint = new Paint();
    protected final Paint mCurMonthLunarTextPaint = new Paint();
    protected final Paint mOtherMonthLunarTextPaint = new Paint();
    protected final Paint mSchemeTextPaint = new Paint();
    protected final Paint mSchemeLunarTextPaint = new Paint();
    protected final Paint mSelectedPaint = new Paint();
    protected final Paint mSelectTextPaint = new Paint();
    protected final Paint mSelectedLunarTextPaint = new Paint();
    protected final Paint mCurDayTextPaint = new Paint();
    protected final Paint mCurDayLunarTextPaint = new Paint();

    protected int mItemWidth;
    protected int mItemHeight;
    /** 日期文字在一行格子中居中的基线 */
    protected float mTextBaseLine;

    CustomCalendarViewDelegate mDelegate;
    CalendarView mCalendarView;
    /**
     * Cells in row-major order, seven per row; subclasses refill the list, and the touch code maps
     * an index back to a day.
     */
    final List<Calendar> mItems = new ArrayList<>();
    private float mDownX;
    private float mDownY;

    BaseView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Day-number paints get 16dp text and lunar paints 10dp, all center-aligned so the x
        // passed to drawText is the middle of a cell; mSelectedPaint only gets anti-aliasing and
        // fill style here.
        Paint[] texts = {mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint, mSelectTextPaint, mCurDayTextPaint};
        Paint[] lunars = {mCurMonthLunarTextPaint, mOtherMonthLunarTextPaint, mSchemeLunarTextPaint, mSelectedLunarTextPaint, mCurDayLunarTextPaint};
        for (Paint p : texts) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(16 * density);
        }
        for (Paint p : lunars) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(10 * density);
        }
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Both references are dereferenced later without null checks, so this must be called before
     * the view is drawn or touched.
     */
    void setup(CalendarView calendarView, CustomCalendarViewDelegate delegate) {
        mCalendarView = calendarView;
        mDelegate = delegate;
    }

    /**
     * 画之前，格子大小确定后调用
     */
    protected void onPreviewHook() {
    }

    /**
     * 按行数量好格子：每行 7 格
     */
    void measureItems(int rows) {
        // Integer division drops leftover pixels: a 1080px width gives 154px cells with 2px unused
        // on the right.
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight() / rows;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        // Offset measured from the top of a cell; for example, height 100, descent 10 and bottom
        // minus top 60 give 50 - 10 + 30 = 70.
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        onPreviewHook();
    }

    /**
     * The lookup relies on date-only Calendar equality, so any instance with the same year, month
     * and day matches a marker.
     */
    boolean hasScheme(Calendar calendar) {
        return mDelegate.mSchemeDates.containsKey(calendar);
    }

    /**
     * Equality compares only year, month and day, so the same selected date matches in both the
     * month grid and the week grid.
     */
    boolean isSelected(Calendar calendar) {
        return calendar.equals(mDelegate.mSelectedCalendar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down point is kept to measure the swipe, and it also locates the tapped cell on
        // release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX;
            // A horizontal move beyond a quarter of the width turns the page; a left swipe
            // (negative dx) goes forward and a right swipe goes back, and vertical distance is
            // ignored.
            if (Math.abs(dx) > getWidth() / 4f) {
                mCalendarView.turnPage(dx < 0 ? 1 : -1);
            } else if (getWidth() > 0 && getHeight() > 0) {
                // Runs only once the view has a size, since both divisions use it. The row comes
                // from the down point's y scaled by the row count (items / 7), and the column from
                // its x over 7; in a 42-cell grid 600px tall and 700px wide, a down at (250, 310)
                // gives row 3 and column 2, so index 23.
                int index = (int) (mDownY * (mItems.size() / 7) / getHeight()) * 7 + (int) (mDownX * 7 / getWidth());
                // Skips a touch on the very bottom or right edge, or an empty list, where the
                // computed index falls outside the cells.
                if (index >= 0 && index < mItems.size()) {
                    mCalendarView.select(mItems.get(index), true);
                }
                // performClick runs on every in-place release, even when the index check skipped
                // the selection.
                performClick();
            }
        }
        // Returning true claims the gesture from the down event on, so the matching up event is
        // delivered here.
        return true;
    }
}
