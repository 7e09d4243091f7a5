/*
 * Replaces CompoundButton's drawable and background with its own drawing of a track and a thumb,
 * whose place is a position from 0 to 1. A change of checked state records where the thumb was and
 * when. onDraw then interpolates from there to the new end over 150 ms, redrawing on each
 * animation frame until the slide is done.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.rongcloud.rce.R;

/**
 * 开关: a rounded track with a round thumb; a tap toggles it and its thumb slides across.
 */
public class SwitchButton extends CompoundButton {
    private static final long SLIDE_DURATION = 150L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * 滑块位置: 0 关, 1 开
     */
    private float position;
    /**
     * 0 means no slide is running and the thumb sits at its end; any other value is the time in ms
     * at which the slide began.
     */
    private long slideStart;
    private float slideFrom;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setButtonDrawable(null);
        setBackground(null);
        position = isChecked() ? 1 : 0;
        slideStart = 0;
    }

    @Override
    public void setChecked(boolean checked) {
        // Compared before super.setChecked changes the state, so setting the same state starts no
        // slide.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            // The slide starts from wherever the thumb is drawn now, so a toggle in the middle of
            // a slide reverses from that point.
            slideFrom = position;
            slideStart = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * Sets the state with the thumb already in place (the change listener still hears of it).
     */
    public void setCheckedImmediately(boolean checked) {
        super.setChecked(checked);
        position = checked ? 1 : 0;
        slideStart = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float target = isChecked() ? 1 : 0;
        if (slideStart != 0) {
            // The fraction of the slide elapsed: 75 ms in gives 0.5, so a slide from 0 to 1 draws
            // the thumb halfway.
            float done = Math.min(1f, (System.currentTimeMillis() - slideStart) / (float) SLIDE_DURATION);
            position = slideFrom + (target - slideFrom) * done;
            if (done < 1f) {
                postInvalidateOnAnimation();
            } else {
                slideStart = 0;
            }
        } else {
            position = target;
        }
        float width = getWidth();
        float height = getHeight();
        float inset = height * 0.08f;
        rect.set(0, 0, width, height);
        paint.setColor(getResources().getColor(position > 0.5f ? R.color.rce_switch_on : R.color.rce_switch_off));
        if (!isEnabled()) {
            // Dims only the track: the setColor call below resets alpha, so the thumb stays opaque
            // white.
            paint.setAlpha(120);
        }
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        float radius = height / 2 - inset;
        // The thumb centre runs from inset + radius to width - inset - radius. At 2x density, 96 x
        // 56 px gives an inset of 4.48 and a radius of 23.52, so the centre moves from 28 to 68.
        float cx = inset + radius + (width - 2 * (inset + radius)) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, height / 2, radius, paint);
    }
}
