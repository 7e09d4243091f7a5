/*
 * Draws each day cell of a month calendar: the selection background, the day number, the lunar or
 * solar-term text below it, and a mark for days that carry a scheme. The base class calls
 * onDrawSelected for the background and onDrawText for the text; onDrawText passes to
 * drawMultipleCalendarItem, which chooses the selected, scheme or normal drawing path. On the
 * scheme path, type "1" or "2" draws the scheme text and lunar text, with a dot for "2". Type "3"
 * or "4" draws the day number with an icon under it, and any other type draws like a normal day.
 * The inherited paints are shared by all cells and are recolored just before each draw, so a
 * draw's color depends only on the setColor calls made before it in the same method.
 */
package com.calsalia.schedule.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;

import com.calsalia.schedule.R;
import com.calsalia.schedule.widgets.calendar.Calendar;
import com.calsalia.schedule.widgets.calendar.MonthView;

/**
 * Month view whose cell layout centers the day number above the cell's text baseline and places
 * the lunar text below it; sizes given in dp are converted to pixels with the display density.
 */
@SuppressWarnings({"all"})
public class CustomMonthView extends MonthView {

    /**
     * 自定义魅族标记的圆形背景
     */
    private final Paint mPointPaint = new Paint();

    /**
     * 自定义魅族标记的文本画笔
     */
    private final Paint mTextPaint = new Paint();

    /**
     * 圆圈半径
     */
    private final float mCircleRadius;

    /**
     * 魅族标记字母的基线
     */
    private final float mSchemeBaseLine;


    /**
     * 传统日历标记的文本画笔
     */
    private final Paint mSchemeBasicPaint = new Paint();

    /**
     * 24节气画笔
     */
    private final Paint mSolarTermTextPaint = new Paint();

    private final Paint mCurrentDayPaint = new Paint();

    private final Paint mCurrentDayLunarPaint = new Paint();

    /**
     * 圆点半径
     */
    private final float mPointRadius;

    // Inset in pixels (3dp). It shrinks the selection background on every side, lifts the scheme
    // dot above the cell bottom, and offsets the scheme text from the top right corner.
    private final int mPadding;

    /**
     * 自定义魅族标记的圆形背景半径
     */
    private int mRadius;

    /**
     * 是否显示农历
     */
    private final boolean showLunar = true;

    // Color strings are parsed with Color.parseColor each time a cell is drawn, so each must stay
    // in a form that method accepts, or drawing throws IllegalArgumentException.
    private final String currentMonthColor = "#333333";
    private final String currentMonthLunarColor = "#6A6A6A";
    private final String currentDayColor = "#333333";
    private final String currentDayLunarColor = "#6A6A6A";

    private final String otherMonthColor = "#CCCCCC";//当月之外的颜色值
    private final String otherMonthLunarColor = "#6A6A6A";//当月之外农历颜色值

    // Used for both the day number and the lunar text of a selected cell.
    private final String selectedMonthColor = "#FFFFFF";//选中的颜色值
    private final String selectedMonthBackgroundColor = "#32A0F0";//选中的背景颜色值

    private final String currentMonthWeekendColor = "#E05353";//当月周末颜色值
    private final String currentMonthWeekendLunarColor = "#6A6A6A";//当月周末农历颜色值

    private final String solarTermLunarColor = "#6A6A6A";//节气颜色值

    // Colors the scheme text of an unselected cell; a selected cell's scheme text is set to
    // Color.WHITE directly in drawOriginalSchemeText.
    private final String schemeTxtColor = "#31AC35";
    // Colors the scheme dot when drawOriginalScheme is called with isSelected true.
    private final String schemeTxtSelectedColor = "#FFFFFF";

    // Sets up the private paints and the pixel sizes they depend on. mSchemeBaseLine is final and
    // is computed here, so it depends on the circle radius and on mSchemeBasicPaint's font metrics
    // at construction time.
    public CustomMonthView(Context context) {
        super(context);
        // The scheme text is 8dp, bold and anti-aliased; drawOriginalSchemeText draws it and
        // drawFlightOrTickScheme passes the same paint to drawBitmap.
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(Color.parseColor(currentMonthColor));

        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mSolarTermTextPaint.setColor(Color.parseColor(solarTermLunarColor));
        mSolarTermTextPaint.setAntiAlias(true);
        mSolarTermTextPaint.setTextAlign(Paint.Align.CENTER);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);
        mSchemeBasicPaint.setColor(Color.WHITE);

        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(Color.parseColor(currentDayColor));

        mCurrentDayLunarPaint.setAntiAlias(true);
        mCurrentDayLunarPaint.setStyle(Paint.Style.FILL);
        mCurrentDayLunarPaint.setColor(Color.parseColor(currentDayLunarColor));

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(Color.RED);

        // At density 2.0 these give 7*2+0.5 = 14.5 → 14 px for the circle radius, 3*2+0.5 = 6.5 →
        // 6 px for the padding and 2*2+0.5 = 4.5 → 4 px for the dot radius.
        mCircleRadius = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 3);
        mPointRadius = dipToPx(context, 2);


        // Baseline that centers a line of text in a circle of radius mCircleRadius whose top is at
        // 0: the circle center, plus half the line height (bottom − top), minus the descent, plus
        // 1dp. The metrics come from mSchemeBasicPaint, which has no text size set in this
        // constructor.
        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        mSchemeBaseLine = mCircleRadius - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);
    }

    // Copies the current-month lunar text size into mSolarTermTextPaint, so solar-term text
    // matches ordinary lunar text. It also sets mRadius from the smaller cell side with integer
    // math, e.g. min 100 → 100/11 = 9 → 45.
    @Override
    protected void onPreviewHook() {
        mSolarTermTextPaint.setTextSize(mCurMonthLunarTextPaint.getTextSize());
        mRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;

    }


    // Fills an inset background for a selected cell, with a separate fill color when the cell is
    // today. Returns true in every case.
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        mSelectedPaint.setStyle(Paint.Style.FILL);
        if (calendar.isCurrentDay()) {
            mSelectedPaint.setColor(Color.parseColor("#E05353"));
        } else {
            mSelectedPaint.setColor(Color.parseColor(selectedMonthBackgroundColor));

        }

        // The Canvas.drawRoundRect overload that takes float coordinates exists from API 21
        // (LOLLIPOP); older devices get square corners through drawRect. The corner radius of 20
        // is in raw pixels and is not scaled by density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(x + mPadding, y + mPadding, x + mItemWidth - mPadding,
                    y + mItemHeight - mPadding, 20, 20, mSelectedPaint);
        } else {
            canvas.drawRect(x + mPadding, y + mPadding, x + mItemWidth - mPadding,
                    y + mItemHeight - mPadding, mSelectedPaint);
        }
        return true;
    }


    // Draws all cell text through one dispatcher; hasScheme and isSelected decide the path.
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        drawMultipleCalendarItem(canvas, calendar, x, y, hasScheme, isSelected);
    }

    /**
     * dp 转换为 px
     *
     * @param context
     * @param dpValue
     * @return
     */
    private static int dipToPx(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before the int cast truncates, e.g. 8dp at
        // density 1.5 → 12.0 + 0.5 = 12.5 → 12 px. Each call here passes a positive dp value, so
        // truncation toward zero does not change the rounding.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    // Selection comes first, so a selected cell that has a scheme still uses the selected path,
    // which draws the scheme text in white.
    private void drawMultipleCalendarItem(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        if (isSelected) {
            drawSelectedCalendarItem(canvas, calendar, x, y, hasScheme);
        } else {
            if (hasScheme) {
                drawSchemeCalendarItem(canvas, calendar, x, y);
            } else {
                drawNormalCalendarItem(canvas, calendar, x, y, false);
            }
        }
    }

    /**
     * 绘制选中项
     *
     * @param canvas
     * @param calendar
     * @param x
     * @param y
     * @param hasScheme
     */
    private void drawSelectedCalendarItem(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {

        // The day number's baseline is lifted by a sixth of the cell height, and the lunar text is
        // lowered by a tenth. For a 120 px tall cell this gives mTextBaseLine + y − 20 for the day
        // and mTextBaseLine + y + 12 for the lunar text.
        int cx = x + mItemWidth / 2;
        int cy = y - mItemHeight / 6;

        if (hasScheme) {

            // Passes calendar.getScheme() on to drawOriginalSchemeText, which calls equals on it,
            // so a scheme cell must have a non-null scheme string.
            drawOriginalSchemeText(canvas, calendar.getScheme(), x, y, true);
        }

        // The selected paints are recolored on each call because the paint objects are shared with
        // other drawing code.
        mSelectTextPaint.setColor(Color.parseColor(selectedMonthColor));
        mSelectedLunarTextPaint.setColor(Color.parseColor(selectedMonthColor));

        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy,
                mSelectTextPaint);

        canvas.drawText(calendar.getLunar(), cx,
                mTextBaseLine + y + mItemHeight / 10,
                mSelectedLunarTextPaint);
    }

    /**
     * 绘制有标记的项
     *
     * @param canvas
     * @param calendar
     * @param x
     * @param y
     */
    private void drawSchemeCalendarItem(Canvas canvas, Calendar calendar, int x, int y) {
        // When the scheme type is null or empty, the switch is skipped and nothing at all is drawn
        // for the cell, not even the day number.
        String scheme = calendar.getSchemeType();

        if (scheme != null && !scheme.isEmpty())
            switch (scheme) {
                // Types "1" and "2" share one drawing path; drawOriginalCalendarItem adds the dot
                // only when the type is not "1".
                case "1":
                case "2":
                    // 带有日期点击标记的日历
                    drawOriginalCalendarItem(canvas, calendar, x, y, true, false);
                    break;

                // Types "3" and "4" draw the day number plus an icon; drawFlightOrTickScheme picks
                // the icon by type.
                case "3":
                case "4":
                    // 带有特殊类型标记的日历
                    drawFlightOrTickCalendarItem(canvas, calendar, x, y, true, false);
                    break;
                // Any other non-empty type is drawn like a normal day, with hasScheme true.
                default:
                    drawNormalCalendarItem(canvas, calendar, x, y, true);
                    break;
            }
    }

    /**
     * 绘制传统日历类型的标记
     *
     * @param canvas
     * @param calendar
     * @param x
     * @param y
     * @param hasScheme
     * @param isSelected
     */
    private void drawOriginalCalendarItem(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // The scheme text is drawn first, in the unselected scheme color, because this path is
        // only reached with isSelected false.
        drawOriginalSchemeText(canvas, calendar.getScheme(), x, y, isSelected);
        int cx = x + mItemWidth / 2;
        int cy = y - mItemHeight / 6;

        // Weekend days of the shown month take the weekend color for the day number. Lunar and
        // solar-term text use the same color on both branches.
        if (calendar.isWeekend() && calendar.isCurrentMonth()) {
            mSchemeTextPaint.setColor(Color.parseColor(currentMonthWeekendColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(otherMonthLunarColor));
            mSolarTermTextPaint.setColor(Color.parseColor(solarTermLunarColor));
            mSchemeLunarTextPaint.setColor(Color.parseColor(solarTermLunarColor));
        } else {
            mSchemeTextPaint.setColor(Color.parseColor(currentMonthColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(otherMonthColor));
            mSolarTermTextPaint.setColor(Color.parseColor(solarTermLunarColor));
            mSchemeLunarTextPaint.setColor(Color.parseColor(solarTermLunarColor));
        }

        // Checked after the weekend choice, so today's color overrides the weekend color for the
        // day number and both lunar paints.
        if (calendar.isCurrentDay()) {
            mSchemeTextPaint.setColor(Color.parseColor("#32A0F0"));
            mSolarTermTextPaint.setColor(Color.parseColor("#32A0F0"));
            mSchemeLunarTextPaint.setColor(Color.parseColor("#32A0F0"));
        }

        // 绘制原有文本样式
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy,
                calendar.isCurrentMonth() ? mSchemeTextPaint

                        : mOtherMonthTextPaint);

        //绘制农历文本样式
        canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10,
                !TextUtils.isEmpty(calendar.getSolarTerm()) ? mSolarTermTextPaint :

                        mSchemeLunarTextPaint);

        // 绘制类型标记
        if (!calendar.getSchemeType().equals("1")) {
            // Draws the dot for every type except "1"; through drawSchemeCalendarItem this means
            // only type "2". getSchemeType() is already known to be non-empty here.
            drawOriginalScheme(canvas, calendar, x, y, isSelected);
        }
    }

    /**
     * 绘制飞机和火车标记类型日历
     *
     * @param canvas
     * @param calendar
     * @param x
     * @param y
     * @param hasScheme
     * @param isSelected
     */
    private void drawFlightOrTickCalendarItem(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        // Draws no lunar text: the icon from drawFlightOrTickScheme takes the space below the day
        // number.
        int cx = x + mItemWidth / 2;
        int cy = y - mItemHeight / 6;

        if (calendar.isWeekend() && calendar.isCurrentMonth()) {
            mSchemeTextPaint.setColor(Color.parseColor(currentMonthWeekendColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(otherMonthLunarColor));
        } else {
            mSchemeTextPaint.setColor(Color.parseColor(currentMonthColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(otherMonthColor));
        }

        // Only the day number paint takes today's color, since this path draws no lunar text.
        if (calendar.isCurrentDay()) {
            mSchemeTextPaint.setColor(Color.parseColor("#32A0F0"));
        }

        // 绘制原有文本样式
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy,
                calendar.isCurrentMonth() ? mSchemeTextPaint

                        : mOtherMonthTextPaint);

        //绘制标记
        drawFlightOrTickScheme(canvas, calendar, x, y);

    }


    /**
     * 绘制一般日历标记类型
     */
    private void drawNormalCalendarItem(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Draws a plain day. The paint is chosen by priority: today first, then the shown month,
        // then other months.
        final int cx = x + mItemWidth / 2;
        final int cy = y - mItemHeight / 6;

        // In the weekend branch the solar-term paint also takes the weekend color, while plain
        // lunar text keeps the lunar color.
        if (calendar.isWeekend() && calendar.isCurrentMonth()) {
            mCurDayTextPaint.setColor(Color.parseColor(currentMonthWeekendColor));
            mCurMonthTextPaint.setColor(Color.parseColor(currentMonthWeekendColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(otherMonthColor));

            mCurDayLunarTextPaint.setColor(Color.parseColor(currentMonthWeekendColor));
            mSolarTermTextPaint.setColor(Color.parseColor(currentMonthWeekendColor));
            mCurMonthLunarTextPaint.setColor(Color.parseColor(currentMonthLunarColor));
            mOtherMonthLunarTextPaint.setColor(Color.parseColor(currentMonthLunarColor));
        } else {
            mCurDayTextPaint.setColor(Color.parseColor(currentMonthColor));
            mCurMonthTextPaint.setColor(Color.parseColor(currentMonthColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(otherMonthColor));

            mCurDayLunarTextPaint.setColor(Color.parseColor(currentMonthLunarColor));
            mSolarTermTextPaint.setColor(Color.parseColor(currentMonthLunarColor));
            mCurMonthLunarTextPaint.setColor(Color.parseColor(currentMonthLunarColor));
            mOtherMonthLunarTextPaint.setColor(Color.parseColor(currentMonthLunarColor));
        }

        // Recolors only the today paints; they are used only when isCurrentDay() is true, so the
        // weekend colors set above still apply to other days.
        if (calendar.isCurrentDay()) {
            mCurDayTextPaint.setColor(Color.parseColor("#32A0F0"));
            mCurDayLunarTextPaint.setColor(Color.parseColor("#32A0F0"));
        }

        //绘制文本样式
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy,
                calendar.isCurrentDay() ? mCurDayTextPaint :

                        calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);

        //绘制农历文本样式
        canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10,
                calendar.isCurrentDay() ? mCurDayLunarTextPaint :
                        calendar.isCurrentMonth() ?

                                !TextUtils.isEmpty(calendar.getSolarTerm()) ? mSolarTermTextPaint :mCurMonthLunarTextPaint
                                : mOtherMonthLunarTextPaint);

    }

    /**
     * 绘制原有带日程标点的类型
     *
     * @param canvas
     * @param calendar
     * @param x
     * @param y
     * @param isSelected
     */
    private void drawOriginalScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {

        // Only drawOriginalText passes its own isSelected here; drawOriginalCalendarItem, the one
        // reached through the scheme path, passes false, so the dot there always gets the
        // unselected fill.
        if (isSelected) {
            mPointPaint.setColor(Color.parseColor(schemeTxtSelectedColor));
        } else
            mPointPaint.setColor(Color.parseColor("#32A0F0"));
        // The dot is centered horizontally in the cell, with its center mPadding above the cell's
        // bottom edge, so with the sizes at density 2 a 4 px dot sits 6 px above the bottom.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - mPadding,
                mPointRadius, mPointPaint);
    }


    /**
     * 绘制飞机和火车标记类型
     */
    private void drawFlightOrTickScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // The icon's left edge is 8dp left of the cell center and its top is 3dp below the day
        // number's baseline, which places it in the lunar text's spot. The bitmap is decoded from
        // resources on every call.
        int cx = x + mItemWidth / 2;
        int cy = y - mItemHeight / 6;

        String scheme = calendar.getSchemeType();
        if (scheme != null && !scheme.isEmpty()) {
            // Type "4" uses the flight icon and "3" the ticket icon; any other type draws nothing
            // here.
            if (scheme.equals("4")) {
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_schedule_flight),
                        cx - dipToPx(getContext(), 8), mTextBaseLine + cy + dipToPx(getContext(), 3), mTextPaint);
            } else if (scheme.equals("3")) {
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_schedule_ticket),
                        cx - dipToPx(getContext(), 8), mTextBaseLine + cy + dipToPx(getContext(), 3), mTextPaint);
            }
        }

    }


    /**
     * 绘制特殊标记原有的标记点字
     *
     * @param canvas
     * @param scheme
     * @param x
     * @param y
     */
    private void drawOriginalSchemeText(Canvas canvas, String scheme, int x, int y, boolean isSelected) {

        // Selected cells get white scheme text so it shows on the filled selection background.
        if (isSelected){

            mTextPaint.setColor(Color.WHITE);
        }
        else
            mTextPaint.setColor(Color.parseColor(schemeTxtColor));

        // A scheme of "-" is drawn as an empty string, so it leaves no visible text; a null scheme
        // throws NullPointerException here.
        if (scheme.equals("-"))
            scheme="";
        //绘制原有文本样式
        canvas.drawText(scheme, x + mItemWidth - mPadding * 4
                        - mCircleRadius,
                y + mPadding + mSchemeBaseLine, mTextPaint);
    }


    private void drawOriginalText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        final int cx = x + mItemWidth / 2;
        final int cy = y - mItemHeight / 6;

        //绘制文本样式
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy,
                calendar.isCurrentMonth() ? mSchemeTextPaint

                        : mOtherMonthTextPaint);

        //绘制农历文本样式
        canvas.drawText(calendar.getLunar(), cx,
                mTextBaseLine + y + mItemHeight / 10,
                !TextUtils.isEmpty(calendar.getSolarTerm()) ? mSolarTermTextPaint :

                        mSchemeLunarTextPaint);

        drawOriginalScheme(canvas, calendar, x, y, isSelected);

    }


    private void drawFlightOrTicketText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        int cx = x + mItemWidth / 2;
        int cy = y - mItemHeight / 6;

        // 绘制原有文本样式
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy,
                calendar.isCurrentMonth() ? mSchemeTextPaint

                        : mOtherMonthTextPaint);

        //绘制标记
        drawFlightOrTickScheme(canvas, calendar, x, y);
    }


    private void drawNormalText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {

        final int cx = x + mItemWidth / 2;
        final int cy = y - mItemHeight / 6;

        if (calendar.isWeekend() && calendar.isCurrentMonth()) {
            mCurDayTextPaint.setColor(Color.parseColor(currentMonthColor));
            mCurMonthTextPaint.setColor(Color.parseColor(currentMonthColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(otherMonthColor));
        } else {
            mCurDayLunarTextPaint.setColor(Color.parseColor(currentMonthLunarColor));
            mSolarTermTextPaint.setColor(Color.parseColor(currentMonthLunarColor));
            mCurMonthLunarTextPaint.setColor(Color.parseColor(currentMonthLunarColor));
            mOtherMonthLunarTextPaint.setColor(Color.parseColor(currentMonthLunarColor));
        }


        //绘制文本样式
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy,
                calendar.isCurrentDay() ?

                        mCurDayTextPaint :
                        calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);

        //绘制农历文本样式
        canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10,
                calendar.isCurrentDay() ? mCurDayLunarTextPaint :
                        calendar.isCurrentMonth() ?
                                !TextUtils.isEmpty(calendar.getSolarTerm()) ? mSolarTermTextPaint :mCurMonthLunarTextPaint
                                : mOtherMonthLunarTextPaint);

    }

    private void drawSelectedText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = y - mItemHeight / 6;

        if (hasScheme) {

            drawOriginalSchemeText(canvas, calendar.getScheme(), x, y, true);
        }

        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy,
                mSelectTextPaint);
        canvas.drawText(calendar.getLunar(), cx,
                mTextBaseLine + y + mItemHeight / 10,
                mSelectedLunarTextPaint);

    }

    // Draws nothing: the scheme marks for a cell are already painted from onDrawText through
    // drawSchemeCalendarItem.
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

}
