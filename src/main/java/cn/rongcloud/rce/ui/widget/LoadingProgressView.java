/*
 * Keeps a target percentage and a drawn value, and onDraw moves the drawn value toward the target,
 * redrawing on a timer until they meet. Both bars are drawn with one reused paint and rectangle.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.rongcloud.rce.R;

/**
 * 加载进度条: a rounded bar filled to the given percentage, which moves there smoothly.
 */
public class LoadingProgressView extends View {
    private static final long STEP_DELAY = 16L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The target is kept in 0..100 by setProgress, and shown is the value currently drawn.
     */
    private int progress;
    private float shown;

    public LoadingProgressView(Context context) {
        this(context, null);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param progress 0 到 100
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A rising value advances 2 points per frame, with frames about 16 ms apart, so going from
        // 0 to 100 takes 50 frames, roughly 0.8 s. A lower target is drawn at once.
        if (shown < progress) {
            shown = Math.min(progress, shown + 2);
            postInvalidateDelayed(STEP_DELAY);
        } else {
            shown = progress;
        }
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(getResources().getColor(R.color.rce_loading_progress_track));
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.right = getWidth() * shown / 100f;
        paint.setColor(getResources().getColor(R.color.color_primary));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
