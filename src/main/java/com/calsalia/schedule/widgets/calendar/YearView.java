/*
 * Draws one month's day numbers as a grid of seven columns, leaving mDiff blank cells before day 1
 * in the first row. init stores the offset and the day count, rebuilds the shared Calendar key and
 * calls measureLine to get the row count, then invalidates. onDraw walks the rows, counting days
 * in dayOfMonth and asking isScheme whether each day is in the list given to setSchemes. Matching
 * days are drawn with mSchemePaint and the rest with mPaint; setup, setTextStyle and
 * setSchemeColor set the colours and sizes of both paints.
 */
package com.calsalia.schedule.widgets.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 年视图
 */

public class YearView extends View {

    // 行数
    private int mLine;
    private int mLastCount; // 最后一行的数量 (0 表示整行)

    private List<Calendar> mSchemes;

    /**
     * Number of blank cells before day 1 in the first row; mCount is the number of days in the
     * month.
     */
    private int mDiff;
    private int mCount;

    /**
     * Reused lookup key: isScheme overwrites its day before each contains check, so init must
     * create it before any lookup against a non-empty scheme list.
     */
    private Calendar mCalendar;

    private Paint mPaint = new Paint();
    private Paint mSchemePaint = new Paint();

    public YearView(Context context) {
        this(context, null);
    }

    public YearView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setTextAlign(Paint.Align.CENTER);
        // With mDiff and mCount still zero, leftCount is -7, mLastCount is 0 and mLine is 0, so
        // nothing is drawn until init runs.
        measureLine();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        int padding = getPaddingLeft();

        // The content area is split into 7 columns and 6 rows; integer division drops leftover
        // pixels, so the grid can stop short of the right and bottom padding.
        int itemWidth = (w - getPaddingLeft() - getPaddingRight()) / 7;
        int itemHeight = (h - getPaddingTop() - getPaddingBottom()) / 6;

        int dayOfMonth = 0;
        for (int i = 0; i < mLine; i++) {
            if (i == 0) {// 第一行
                for (int j = 0; j < 7 - mDiff; j++) {
                    dayOfMonth++;
                    // The first row is shifted right by mDiff cells, and half a cell is added
                    // because both paints centre their text; the baseline is the row's bottom
                    // edge, (i + 1) * itemHeight.
                    int drawDayX = j * itemWidth + padding + mDiff * itemWidth + itemWidth / 2;
                    boolean isScheme = isScheme(dayOfMonth);
                    canvas.drawText(String.valueOf(j + 1), drawDayX, (float) itemHeight, isScheme ? mSchemePaint : mPaint);
                }
                continue;
            }
            if (i == mLine - 1 && mLastCount != 0) { // 最后一行 && mLastCount!=0 表示不是整行
                // The partial last row starts at mCount - mLastCount + 1; for mCount 31 and
                // mLastCount 6 that is day 26.
                int day = mCount - mLastCount + 1;
                for (int j = 0; j < mLastCount; j++) {
                    dayOfMonth++;
                    int drawDayX = j * itemWidth + padding + itemWidth / 2;
                    boolean isScheme = isScheme(dayOfMonth);
                    canvas.drawText(String.valueOf(day++), drawDayX, (float) (i + 1) * itemHeight, isScheme ? mSchemePaint : mPaint);
                }
            } else { // 中间数量
                // Full rows start at i * 7 - mDiff + 1; with mDiff 3, row 1 starts at day 5, after
                // days 1 to 4 in the first row.
                int day = i * 7 - mDiff + 1;
                for (int j = 0; j < 7; j++) {
                    dayOfMonth++;
                    int drawDayX = j * itemWidth + padding + itemWidth / 2;
                    boolean isScheme = isScheme(dayOfMonth);
                    canvas.drawText(String.valueOf(day++), drawDayX, (float) (i + 1) * itemHeight, isScheme ? mSchemePaint : mPaint);
                }
            }
        }
    }

    /**
     * Splits the days into a first row of 7 - mDiff days, whole rows and an optional partial last
     * row. For mDiff 3 and mCount 31: firstLine 4, leftCount 27, mLastCount 6, mLine 3 + 2 = 5.
     * When leftCount is a multiple of 7, the + 1 adds only the first row.
     */
    private void measureLine() {
        int firstLine = 7 - mDiff;
        int leftCount = mCount - firstLine;
        mLastCount = leftCount % 7;
        mLine = leftCount / 7 + (mLastCount == 0 ? 1 : 2);
    }

    void init(int diff, int count, int year, int month) {
        mDiff = diff;
        mCount = count;
        mCalendar = new Calendar();
        mCalendar.setYear(year);
        mCalendar.setMonth(month);
        measureLine();
        invalidate();
    }

    void setSchemes(List<Calendar> schemes) {
        this.mSchemes = schemes;
    }

    void setup(CustomCalendarViewDelegate delegate) {
        mSchemePaint.setColor(delegate.getYearViewSchemeTextColor());
        mSchemePaint.setTextSize(delegate.getYearViewDayTextSize());
        mPaint.setTextSize(delegate.getYearViewDayTextSize());
        mPaint.setColor(delegate.getYearViewDayTextColor());
    }

    /**
     * A colour of 0 keeps the current scheme colour, and the one constant value checked below is
     * replaced by red.
     */
    void setSchemeColor(int color) {
        if (color != 0) {
            mSchemePaint.setColor(color);
        }
        if (color == 0xFF30393E) {
            mSchemePaint.setColor(Color.RED);
        }
    }

    /**
     * Unlike setup, this leaves the scheme paint's colour as it is and changes only its size.
     */
    void setTextStyle(int size, int color) {
        mSchemePaint.setTextSize(size);
        mPaint.setTextSize(size);
        mPaint.setColor(color);
    }

    /**
     * Returns false for a null or empty list. Otherwise membership comes from List.contains, so a
     * match depends on Calendar.equals against the shared key holding the current year, month and
     * day.
     */
    private boolean isScheme(int day) {
        if (mSchemes == null || mSchemes.size() == 0) {
            return false;
        }
        mCalendar.setDay(day);
        return mSchemes.contains(mCalendar);
    }
}
