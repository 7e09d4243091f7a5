/*
 * Hosts a month grid and a week grid that share one delegate; only one grid is visible at a time,
 * and onMeasure sizes the view to six rows or one. Every selection, whether from a tap, a page
 * turn or scrollToCurrent, goes through select. select stores the day in the delegate, rebuilds
 * both grids around it, then notifies listeners in a fixed order: year, month, date, then
 * month-scroll-finished. Marker dates live in the delegate map and are copied into cells whenever
 * the grids are rebuilt.
 */
package com.calsalia.schedule.widgets.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalia.schedule.widgets.CustomMonthView;
import com.calsalia.schedule.widgets.CustomWeekView;

import java.util.List;

/**
 * 日历：月视图或周视图（CalendarLayout 上下拖动切换），横向拖动翻到下一月（周）或上一月（周），点一天选中；
 * 打开时选中今天，翻到新的月份时选中该月 1 号（今天所在月选中今天）
 */
public class CalendarView extends FrameLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);

        /**
         * 翻月完成，选中的日子已通知之后
         */
        void onMonthScrollFinished();
    }

    private final CustomCalendarViewDelegate mDelegate = new CustomCalendarViewDelegate();
    private final MonthView mMonthView;
    private final WeekView mWeekView;
    private final int mItemHeight;
    private boolean mWeekMode;

    private OnDateSelectedListener mDateSelectedListener;
    private OnYearChangeListener mYearChangeListener;
    private OnMonthChangeListener mMonthChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each row is 56dp tall, so the month mode measures 336dp and the week mode 56dp.
        mItemHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        mMonthView = new CustomMonthView(context);
        mWeekView = new CustomWeekView(context);
        mMonthView.setup(this, mDelegate);
        mWeekView.setup(this, mDelegate);
        mWeekView.setVisibility(View.GONE);
        addView(mMonthView);
        addView(mWeekView);
        // The delegate has already selected today, so both grids open on the current month and
        // week.
        show(mDelegate.mSelectedCalendar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced whatever the parent asks; only the width follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * (mWeekMode ? 1 : 6), MeasureSpec.EXACTLY));
    }

    /** 今天的年 */
    public int getCurYear() {
        return mDelegate.mCurrentDate.getYear();
    }

    /** 今天的月 */
    public int getCurMonth() {
        return mDelegate.mCurrentDate.getMonth();
    }

    /** 今天的日 */
    public int getCurDay() {
        return mDelegate.mCurrentDate.getDay();
    }

    /**
     * 标记有日程的日子，替换之前的标记
     */
    public void setSchemeDate(List<Calendar> schemeDates) {
        // Each cell holds its own copy of the marker, so the grids are rebuilt after the map
        // changes to pick up the new markers.
        mDelegate.mSchemeDates.clear();
        for (Calendar calendar : schemeDates) {
            mDelegate.mSchemeDates.put(calendar, calendar);
        }
        show(mDelegate.mSelectedCalendar);
    }

    /**
     * 回到今天
     */
    public void scrollToCurrent() {
        Calendar today = mDelegate.mCurrentDate;
        // select rebuilds the cell from its date, so only the year, month and day passed here
        // matter.
        select(mDelegate.day(today.getYear(), today.getMonth(), today.getDay(), today.getMonth()), false);
    }

    /**
     * 设置后立即通知当前选中的日子
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mDateSelectedListener = listener;
        if (listener != null) {
            // Called at once with isClick false, so a new listener receives the current day
            // without waiting for a tap.
            listener.onDateSelected(mDelegate.mSelectedCalendar, false);
        }
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearChangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    boolean isWeekMode() {
        return mWeekMode;
    }

    void setWeekMode(boolean weekMode) {
        mWeekMode = weekMode;
        mMonthView.setVisibility(weekMode ? View.GONE : View.VISIBLE);
        mWeekView.setVisibility(weekMode ? View.VISIBLE : View.GONE);
        // A new layout pass is needed because the height chosen in onMeasure depends on mWeekMode.
        requestLayout();
    }

    /**
     * 下一页（1）或上一页（-1）：周视图翻一周，选中同一星期几；月视图翻一月
     */
    void turnPage(int direction) {
        Calendar selected = mDelegate.mSelectedCalendar;
        if (mWeekMode) {
            // The delegate normalizes day overflow: day 28 of a 31-day month plus 7 gives day 35,
            // which becomes the 4th of the next month and can fire the month listeners.
            select(mDelegate.day(selected.getYear(), selected.getMonth(), selected.getDay() + 7 * direction, 0), false);
            return;
        }
        // Starts from the month the grid shows, not from the selected day; month 12 plus 1 becomes
        // month 1 of the next year through the delegate.
        Calendar first = mDelegate.day(mMonthView.mYear, mMonthView.mMonth + direction, 1, 0);
        Calendar today = mDelegate.mCurrentDate;
        // When the turn lands on today's month, today is selected instead of the 1st.
        boolean todayMonth = first.getYear() == today.getYear() && first.getMonth() == today.getMonth();
        select(todayMonth ? mDelegate.day(today.getYear(), today.getMonth(), today.getDay(), 0) : first, false);
    }

    /**
     * 选中一天；它在别的月份时先翻到那个月
     */
    void select(Calendar calendar, boolean isClick) {
        // The cell is rebuilt with its own month as the shown month, so a tapped spill-over day
        // from a neighbouring month becomes a current-month day and the grids move to its month.
        Calendar day = mDelegate.day(calendar.getYear(), calendar.getMonth(), calendar.getDay(), calendar.getMonth());
        // Compared against the month grid before show moves it; after show the two would always
        // match.
        boolean yearChanged = day.getYear() != mMonthView.mYear;
        boolean monthChanged = yearChanged || day.getMonth() != mMonthView.mMonth;
        mDelegate.mSelectedCalendar = day;
        // Both grids are rebuilt before any listener runs, so callbacks already see the new page.
        show(day);
        if (yearChanged && mYearChangeListener != null) {
            mYearChangeListener.onYearChange(day.getYear());
        }
        if (monthChanged && mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(day.getYear(), day.getMonth());
        }
        if (mDateSelectedListener != null) {
            mDateSelectedListener.onDateSelected(day, isClick);
        }
        if (monthChanged && mMonthChangeListener != null) {
            mMonthChangeListener.onMonthScrollFinished();
        }
    }

    /**
     * The week grid uses the selected day's month as its shown month, so week days outside that
     * month render as other-month days.
     */
    private void show(Calendar selected) {
        mMonthView.setMonth(selected.getYear(), selected.getMonth());
        mWeekView.setWeek(selected, selected.getMonth());
    }
}
