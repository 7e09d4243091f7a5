/*
 * Draws each day cell of a week row, choosing a look from the selection state and the calendar's
 * scheme type. onDrawText hands every cell to drawMultipleCalendarItem, which sends selected days
 * to one drawer and sorts unselected marked days by type. Types "1" and "2" get a scheme label
 * plus coloured date and lunar text, and "2" also gets a dot. Types "3" and "4" get a ticket or
 * flight icon, and any other type gets the plain layout. The drawers share the inherited text
 * paints and recolour them for each cell, so the unselected ones call resetPaint before drawing
 * the date to clear colours left by the previous cell.
 */
package com.calsalia.schedule.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

import com.calsalia.schedule.R;
import com.calsalia.schedule.widgets.calendar.Calendar;
import com.calsalia.schedule.widgets.calendar.WeekView;

/**
 * 按 schemeType 区分绘制样式："1"/"2" 为标准日程（"1" 不画圆点），"3" 为票务图标，"4" 为航班图标
 */
public class CustomWeekView extends WeekView {

    /**
     * 是否显示对应的节假日或者调休安排
     */
    private final boolean showLunar =true;
    /**
     * Small bold paint for the scheme label, recoloured for each cell (white when selected, green
     * otherwise); it is also the paint passed to drawBitmap for the ticket and flight icons.
     */
    private final Paint mTextPaint = new Paint();
    /**
     * Centred paint whose size follows the inherited current-month lunar paint (set in
     * onPreviewHook); resetPaint recolours it only for current-month weekends.
     */
    private final Paint mSolarTermTextPaint = new Paint();
    /**
     * Fill paint for the dot drawn under type "2" cells; its colour is chosen on every draw.
     */
    private final Paint mPointPaint = new Paint();
    /**
     * 拾取日期背景画笔
     */
    private final Paint mCurrentDayPaint = new Paint();
    /**
     * Only its font metrics are read, in the constructor, to derive mSchemeBaseLine.
     */
    private final Paint mSchemeBasicPaint = new Paint();

    /**
     * 主要文字颜色
     * 当前月日期文字颜色
     */
    private final String currentMonthColor = "#333333";
    /**
     * 当前月农历文字颜色
     */
    private final String currentMonthLunarColor="#6A6A6A";
    /**
     * 当前日日期文字颜色
     */
    private final String currentDayColor="#333333";
    /**
     * 当前日农历文字颜色
     */
    private final String currentDayLunarColor="#6A6A6A";
    /**
     * 其他月日期文字颜色
     */
    private final String otherMonthColor="#CCCCCC";
    /**
     * 其他月农历文字颜色
     */
    private final String otherMonthLunarColor="#6A6A6A";
    /**
     * 选中的日期文字颜色
     */
    private final String selectedMonthColor="#FFFFFF";

    /**
     * Blue that marks today's date text in unselected cells and colours the unselected scheme dot.
     */
    private final String selectedMonthBackgroundColor="#32A0F0";
    /**
     * 主要文字颜色
     * 当前月的周末颜色
     */
    private final String currentMonthWeekendColor = "#E05353";
    /**
     * 当前月的周末农历颜色
     */
    private final String currentMonthWeekendLunarColor="#6A6A6A";
    /**
     * 假期农历文字颜色
     */
    private final String solarTermLunarColor = "#32A0F0";

    /**
     * 日程标志文字颜色
     */
    private final String schemeTxtColor = "#31AC35";
    /**
     * 选中日程标志颜色
     */
    private final String schemeTxtSelectedColor="#FFFFFF";


    /**
     * 圆点半径
     */
    private final float mPointRadius;

    /**
     * 圆圈半径
     */
    private final float mCircleRadius;
    /** 圆圈的半径 */
    private int mRadius;

    /**
     * 内容边距
     */
    private final int mPadding;


    /**
     * Offset from the cell top to the baseline of the scheme label; mPadding is added to it when
     * the label is drawn.
     */
    private final float mSchemeBaseLine;

    /**
     * All sizes are converted from dp once here; at density 2.0 this gives mCircleRadius 14,
     * mPadding 6 and mPointRadius 4 pixels.
     */
    public CustomWeekView(Context context) {
        super(context);
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mSolarTermTextPaint.setColor(0xFF489DFF);
        mSolarTermTextPaint.setAntiAlias(true);
        mSolarTermTextPaint.setTextAlign(Paint.Align.CENTER);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);
        mSchemeBasicPaint.setColor(Color.WHITE);

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(Color.RED);

        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(0xffEAEAEA);

        mCircleRadius = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 3);
        mPointRadius = dipToPx(context, 2);

        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        // Starts from mCircleRadius, moves up by the descent, then down by half the full text
        // height (bottom minus top) and 1dp more.
        mSchemeBaseLine = mCircleRadius - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);
    }

    @Override
    protected void onPreviewHook() {
        mSolarTermTextPaint.setTextSize(mCurMonthLunarTextPaint.getTextSize());
        // Integer division happens before the multiply, so a smaller side of 90 gives 90 / 11 = 8,
        // then 40, not 40.9.
        mRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // Today's selected cell gets red, and any other selected cell gets blue.
        if (calendar.isCurrentDay()) {
            mSelectedPaint.setColor(Color.parseColor("#E05353"));
        }else{
            mSelectedPaint.setColor(Color.parseColor("#32A0F0"));
        }

        int cx = x;
        int cy = mPadding;
        // The coordinate overload of drawRoundRect exists only from API 21, so older devices fall
        // back to a square-cornered block with the same bounds.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // The block is inset by mPadding on the left, top, right and bottom of the cell, and
            // its corners use a fixed 20px radius.
            canvas.drawRoundRect(cx+mPadding,cy,x+mItemWidth-mPadding,mItemHeight-mPadding,20,20,mSelectedPaint);

        }else{
            canvas.drawRect(cx+mPadding,cy,x+mItemWidth-mPadding,mItemHeight-mPadding,mSelectedPaint);

        }

        return true;
    }

    /**
     * @param canvas   canvas
     * @param calendar 日历日历calendar
     * @param x        日历Card x起点坐标
     * @param hasScheme 是否有标记
     * @param isSelected 是否选中
     * 绘制日历农历 ，根据具体的项目需求传入对应绘制文本的ui
     */

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x,boolean hasScheme, boolean isSelected) {
        drawMultipleCalendarItem(canvas,calendar,x,hasScheme,isSelected);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3dp at density 1.5 is 4.5, plus
     * 0.5 gives 5.
     */
    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按选中状态与日程类型分发绘制
     * @param canvas 画布
     * @param calendar 日历数据
     * @param x 绘制x轴坐标
     */
    private void drawMultipleCalendarItem(Canvas canvas, Calendar calendar, int x,boolean hasScheme,boolean isSelected){
        //选中日历颜色
        if(isSelected){
            // Selection wins over any scheme, so a selected cell never reaches the type switch.
            drawSelectedCalendarItem(canvas,calendar,x,hasScheme,isSelected);
        }else if(hasScheme){//有标记且未选中
            String type = calendar.getSchemeType();
            // A marked cell with a null or empty type returns here without drawing anything, not
            // even the day number.
            if(type==null||type.isEmpty()){
                return ;
            }
            switch (type){
                case "1":
                case "2":
                    drawOriginalCalendarItem(canvas,calendar,x,hasScheme,isSelected);
                    break;
                case "3":
                case "4":
                    drawFlightOrTickCalendarItem(canvas,calendar,x,hasScheme,isSelected);
                    break;
                // Unknown types fall back to the plain layout and show no mark.
                default:
                    drawNormalCalendarItem(canvas,calendar,x,hasScheme,isSelected);
            }
        }else{//无标记
            drawNormalCalendarItem(canvas,calendar,x,hasScheme,isSelected);
        }
    }

    /**
     * 普通日期绘制
     * @param canvas 画布
     * @param calendar 日历数据
     * @param x 绘制x轴坐标
     */
    private void drawNormalCalendarItem(Canvas canvas, Calendar calendar, int x,boolean hasScheme,boolean isSelected){
        int cx = x + mItemWidth / 2;
        // The negative offset lifts the day number a sixth of the cell height above the inherited
        // baseline, while the lunar line sits a tenth below it; for a 120px cell that is 20px up
        // and 12px down.
        int cy = -mItemHeight / 6;
        // The reset comes first because the shared paints still carry colours from the previously
        // drawn cell.
        resetPaint(calendar);
        // Today is tinted blue in both lines, and the paint choice below prefers today's paints
        // over the month paints.
        if(calendar.isCurrentDay()){
            mCurDayTextPaint.setColor(Color.parseColor(selectedMonthBackgroundColor));
            mCurDayLunarTextPaint.setColor(Color.parseColor(selectedMonthBackgroundColor));
        }
        //公历
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy, calendar.isCurrentDay()?mCurDayTextPaint:calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        //农历
        canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, calendar.isCurrentDay()?mCurDayLunarTextPaint:calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint);
    }

    private void drawFlightOrTickCalendarItem(Canvas canvas,Calendar calendar, int x,boolean hasScheme,boolean isSelected){
        int cx = x + mItemWidth / 2;
        int cy = -mItemHeight / 6;
        resetPaint(calendar);
        // Today recolours the scheme paint blue after the reset; days outside the current month
        // use the other-month paint instead.
        if(calendar.isCurrentDay()){
            mSchemeTextPaint.setColor(Color.parseColor(selectedMonthBackgroundColor));
        }
        //公历
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy, calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        String type = calendar.getSchemeType();
        if(type==null||type.isEmpty()){
            return ;
        }
        //航班
        if(type.equals("4")){
            // The icon's top-left corner sits 8dp left of the cell centre and 3dp below the day's
            // baseline, so it lies under the number; the bitmap is decoded from resources on each
            // draw.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_schedule_flight),cx - dipToPx(getContext(), 8), mTextBaseLine + cy + dipToPx(getContext(), 3), mTextPaint);
        }else if(type.equals("3")){
            //票务
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_schedule_ticket),cx - dipToPx(getContext(), 8), mTextBaseLine + cy + dipToPx(getContext(), 3), mTextPaint);
        }
    }

    private void drawOriginalCalendarItem(Canvas canvas,Calendar calendar, int x,boolean hasScheme,boolean isSelected){
        int cx = x +  mItemWidth / 2;
        int cy = -mItemHeight / 6;

        //标准日程标志
        if(isSelected){
            mTextPaint.setColor(Color.WHITE);
        }else{
            mTextPaint.setColor(Color.parseColor(schemeTxtColor));
        }
        // A scheme of "-" draws an empty string and so leaves no label; other values start right
        // of centre, for example at x + 62 in a 100px cell when mPadding is 6 and mCircleRadius is
        // 14.
        if(calendar.getScheme().equals("-")){
            canvas.drawText("", x + mItemWidth - mPadding*4 - mCircleRadius, mPadding + mSchemeBaseLine, mTextPaint);
        }else{
            canvas.drawText(calendar.getScheme(), x + mItemWidth - mPadding*4 - mCircleRadius, mPadding + mSchemeBaseLine, mTextPaint);
        }
        //公历
        resetPaint(calendar);
        // After resetPaint, the scheme paint is recoloured by weekend status: red for
        // current-month weekends, dark grey for other days.
        if (calendar.isCurrentMonth()&&calendar.isWeekend()) {
            mSchemeTextPaint.setColor(Color.parseColor(currentMonthWeekendColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(currentMonthWeekendLunarColor));
        } else {
            mSchemeTextPaint.setColor(Color.parseColor(currentMonthColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(otherMonthColor));
        }
        // Today overrides both the date and the lunar line to blue.
        if(calendar.isCurrentDay()){
            mSchemeTextPaint.setColor(Color.parseColor(selectedMonthBackgroundColor));
            mCurMonthLunarTextPaint.setColor(Color.parseColor(selectedMonthBackgroundColor));
        }
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy, calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        //农历节假日/调休
        canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, mCurMonthLunarTextPaint);
        if(isSelected){
            mPointPaint.setColor(Color.parseColor(schemeTxtSelectedColor));
        }else{
            mPointPaint.setColor(Color.parseColor(selectedMonthBackgroundColor));
        }
        // Type "1" skips the dot, and type "2" gets one centred mPadding above the cell bottom.
        if(!calendar.getSchemeType().equals("1")){
            canvas.drawCircle(x +mItemWidth /2, mItemHeight - mPadding, mPointRadius, mPointPaint);
        }
    }
    /**
     * Puts every shared inherited text paint back to the base colours for one cell. Current-month
     * weekends get a red date and a blue scheme colour, and other days get dark grey; lunar and
     * other-month colours match in both branches, and mSolarTermTextPaint is changed only in the
     * weekend branch.
     */
    private void resetPaint(Calendar calendar){
        if(calendar.isWeekend()&&calendar.isCurrentMonth()){
            mCurMonthTextPaint.setColor(Color.parseColor(currentMonthWeekendColor));
            mCurMonthLunarTextPaint.setColor(Color.parseColor(currentDayLunarColor));
            mSchemeTextPaint.setColor(0xFF489DFF);
            mSchemeLunarTextPaint.setColor(0xFF489DFF);
            mOtherMonthLunarTextPaint.setColor(Color.parseColor(currentDayLunarColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(otherMonthColor));
            mCurDayLunarTextPaint.setColor(Color.parseColor(currentDayLunarColor));
            mCurDayTextPaint.setColor(Color.parseColor(currentDayColor));
            mSolarTermTextPaint.setColor(Color.parseColor(solarTermLunarColor));
        }else{
            mCurMonthTextPaint.setColor(Color.parseColor(currentDayColor));
            mCurMonthLunarTextPaint.setColor(Color.parseColor(currentDayLunarColor));
            mSchemeTextPaint.setColor(0xFF333333);
            mSchemeLunarTextPaint.setColor(Color.parseColor(currentDayLunarColor));
            mOtherMonthTextPaint.setColor(Color.parseColor(otherMonthColor));
            mOtherMonthLunarTextPaint.setColor(Color.parseColor(currentDayLunarColor));
            mCurDayLunarTextPaint.setColor(Color.parseColor(currentDayLunarColor));
            mCurDayTextPaint.setColor(Color.parseColor(currentDayColor));
        }
    }

    /**
     * Draws white scheme text and uses the inherited selected paints for the date and lunar lines;
     * resetPaint is not needed because this class never recolours those paints.
     */
    private void drawSelectedCalendarItem(Canvas canvas,Calendar calendar, int x,boolean hasScheme,boolean isSelected){
        int cx = x + mItemWidth / 2;
        int cy = -mItemHeight / 6;
        mTextPaint.setColor(Color.WHITE);
        //标准日程标志
        if(hasScheme){
            if(calendar.getScheme().equals("-")){
                canvas.drawText("", x + mItemWidth - mPadding*4 - mCircleRadius, mPadding + mSchemeBaseLine, mTextPaint);
            }else{
                canvas.drawText(calendar.getScheme(), x + mItemWidth - mPadding*4 - mCircleRadius, mPadding + mSchemeBaseLine, mTextPaint);
            }
        }
        //公历
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy, mSelectTextPaint);
        //农历节假日/调休
        canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, mSelectedLunarTextPaint);
    }

    /**
     * Empty because scheme marks are already drawn inside onDrawText for every type.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
    }
}
