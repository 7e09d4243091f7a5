/*
 * Draws a red rounded rectangle filling the view, with the unread count centred in white when it
 * is above zero. setUnreadCount changes the measured size as well as the content, so it asks for
 * both a new layout and a redraw.
 */
package com.calsalia.modulebase.widgets.reddot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Red badge: a plain dot, or a rounded badge with the unread count ("99+" above 99).
 */
public class MagicRedDotView extends View {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int unreadCount;

    public MagicRedDotView(Context context) {
        this(context, null);
    }

    public MagicRedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.parseColor("#F35E5E"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 0 or less shows the plain dot.
     */
    public void setUnreadCount(int count) {
        unreadCount = count;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // An 8 dp dot without a count; with one, 16 dp tall and at least as wide, widened to the
        // text plus 8 dp, e.g. text of 30 px at density 2 gives 46 by 32 px.
        int height = (int) ((unreadCount > 0 ? 16 : 8) * density);
        int width = unreadCount > 0
                ? Math.max(height, (int) (textPaint.measureText(label()) + 8 * density)) : height;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side as the corner radius gives a circle when square and a pill when
        // wider.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bounds, radius, radius, dotPaint);
        if (unreadCount > 0) {
            // Shifts the baseline so the text's ascent-to-descent box is centred vertically.
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(label(), getWidth() / 2f, baseline, textPaint);
        }
    }

    private String label() {
        return unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
    }
}
