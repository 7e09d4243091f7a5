/*
 * Draws a bar whose filled width is the view width times progress, a fraction between 0 and 1 that
 * a ValueAnimator drives. Both start and complete cancel any running animation before starting a
 * new one. Each animation frame stores the new value and redraws the view.
 */
package com.calsalia.app.maia.webkit.view.indicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A thin page-load bar: start runs it towards 90% while the page loads, complete fills it.
 */
public class AnimProgressIndicatorView extends View {

    private Drawable progressDrawable;
    private float progress;
    private ValueAnimator animator;

    public AnimProgressIndicatorView(Context context) {
        super(context);
    }

    public AnimProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    public void start() {
        // Always starts from 0, so calling start again sends the bar back to empty; the 3000 ms
        // decelerating run then holds at 0.9 until complete is called.
        animateTo(0f, 0.9f, 3000);
    }

    public void complete() {
        // Starts from the current progress, so the bar grows from where it is: at 0.6 it fills the
        // last 0.4 in 200 ms.
        animateTo(progress, 1f, 200);
    }

    private void animateTo(float from, float to, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable != null) {
            // With a width of 500 and progress 0.9, the drawable spans 0 to 450 px.
            progressDrawable.setBounds(0, 0, (int) (getWidth() * progress), getHeight());
            progressDrawable.draw(canvas);
        }
    }
}
