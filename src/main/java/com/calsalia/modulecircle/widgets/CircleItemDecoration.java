package com.calsalia.modulecircle.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CircleItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public CircleItemDecoration() {
        paint.setColor(Color.parseColor("#F2F2F2"));
        paint.setStrokeWidth(1);
    }

    /**
     * Stroke width stays at the Paint default here, unlike the no-arg constructor, which sets it
     * to 1.
     */
    public CircleItemDecoration(int color) {
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int bottomPadding = 0;
        int left, right, bottom;
        float top;
        View child;
        for (int i = 0, size = parent.getChildCount(); i < size; i++) {
            child = parent.getChildAt(i);
            left = child.getPaddingLeft();
            right = child.getWidth() - child.getPaddingRight();
            // The line sits on each visible child's bottom edge. It runs from the child's left
            // padding to its width minus its right padding, so x is measured as if the child
            // started at 0.
            top = bottom = child.getBottom() + bottomPadding;
            c.drawLine(left, bottom, right, top, paint);
        }
    }
}
