/*
 * Reserves space under each list row and, for vertical lists, paints a thin coloured bar in that
 * space. The two-argument constructor only checks the orientation. The four-argument one also sets
 * the bar height and creates the paint; without that paint the gap is reserved but nothing is
 * drawn.
 */
package com.calsalia.schedule.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 自定义列表item分割线
 */
public class ScheduleListDivider extends RecyclerView.ItemDecoration {
    private int mDividerHeight = 1;    //分割线高度，默认为1px
    private int mOrientation;        //列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
    private Paint mPaint;            //绘制分割线的画笔

    public ScheduleListDivider(Context context, int orientation){
        // Only the two LinearLayoutManager orientations are accepted; any other value throws.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL){
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
    }

    /**
     * @param dividerHeight 分割线高度
     * @param color         分割线颜色
     */
    public ScheduleListDivider(Context context, int orientation, int dividerHeight, int color){
        this(context, orientation);
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    //获取分割线尺寸
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        super.getItemOffsets(outRect, view, parent, state);
        // Every row, including the last and in either orientation, gets a bottom gap of
        // mDividerHeight pixels.
        outRect.set(0, 0, 0, mDividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state){
        super.onDraw(c, parent, state);
        if (mOrientation == LinearLayoutManager.VERTICAL){
            drawVertical(c, parent);
        }
    }

    //绘制横向 item 分割线
    private void drawVertical(Canvas canvas, RecyclerView parent){
        // The bar starts 41 pixels right of the parent's left padding and runs to its right
        // padding.
        final int left = parent.getPaddingLeft()+41;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        if (childSize < 2){//少于2个不绘制
            return;
        }
        // The loop stops before the last visible child, so n visible rows get n - 1 bars; each bar
        // starts just below a child's bottom margin and is mDividerHeight tall.
        for (int i = 0; i < childSize - 1; i++){
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mPaint != null){
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

}
