/*
 * Draws a loading indicator: a full faint ring and a bright 80-degree arc whose start angle moves
 * while an animator runs. startAnim builds a linear ValueAnimator that sweeps from 0 to 360 once
 * per second and repeats. Each update stores the angle in startAngle and calls invalidate, so
 * onDraw redraws the arc at its new position. stopAnim cancels and drops the animator. It runs
 * before every new start and when the view leaves its window, so one animator at most drives the
 * view.
 */
package com.calsalia.basiclib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator: a faint ring with a bright arc running round it while animating.
 */
public class LVCircularRing extends View {

    private static final long ROUND_MILLIS = 1000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float startAngle;

    public LVCircularRing(Context context) {
        this(context, null);
    }

    public LVCircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 3 dp turned into pixels. For example, at density 3 it is 9 px, and both
        // paints use the same width.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.argb(100, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so the oval is inset by half the stroke to keep
        // the whole line inside the view. For example, a 9 px stroke gives an inset of 4.5 px.
        float inset = ringPaint.getStrokeWidth() / 2;
        // The smaller side is used so the ring stays a circle anchored at the top-left. In a
        // 200x100 view it fills the left 100x100 square.
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        // The arc starts at startAngle and sweeps 80 degrees. Its round caps come from arcPaint.
        canvas.drawArc(bounds, startAngle, 80, false, arcPaint);
    }

    /**
     * Starts (or restarts) the endless rotation.
     */
    public void startAnim() {
        // Any running animator is cancelled first, so a restart never leaves two animators
        // updating startAngle and invalidating at once.
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(ROUND_MILLIS);
        animator.setInterpolator(new LinearInterpolator());
        // The animator repeats without end. Only stopAnim, directly or through detaching, ends it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            // Clearing the reference makes a second stopAnim call do nothing and lets the next
            // startAnim build a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator is stopped before detaching, so it stops calling invalidate on a view that
        // is no longer in a window.
        stopAnim();
        super.onDetachedFromWindow();
    }
}
