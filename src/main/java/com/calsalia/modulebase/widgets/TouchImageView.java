/*
 * Shows a drawable through drawMatrix, built from baseMatrix, which fits and centres the image in
 * the view, followed by userMatrix, which holds the pinch, drag and double-tap changes. Both
 * detectors see every touch. Each gesture changes userMatrix and calls apply, which composes
 * drawMatrix, clamps it so the image is centred or covers the view, and sets it as the image
 * matrix. fit rebuilds baseMatrix when the drawable or the view size changes.
 */
package com.calsalia.modulebase.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Picture view for previews: the image is fitted and centred, two fingers zoom it (1x to 4x), one
 * finger drags a zoomed image, and a double tap toggles 1x and 2x. A tap still reaches the click
 * listener.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Upper zoom limit, measured relative to the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    /**
     * Only uniform scales and translations are applied to it, so its X scale is the current zoom
     * level.
     */
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Clamps the step so the zoom stays between 1 and 4. At zoom 3 with a detector
                // factor of 1.5, min(4/3, 1.5) gives 1.333 and the zoom becomes 4. At zoom 1.2
                // with a factor of 0.5, max(1/1.2, 0.5) gives 0.833 and the zoom becomes 1.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x a drag does nothing, but the event is still consumed.
                if (currentScale() > 1f) {
                    userMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (currentScale() > 1f) {
                    // Reset returns to the fitted 1x and also drops any pan. Otherwise the image
                    // doubles about the tap point.
                    userMatrix.reset();
                } else {
                    userMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call this before the fields are assigned, and userMatrix
        // is still null then.
        if (userMatrix != null) {
            userMatrix.reset();
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returns true so the view receives whole gestures. A click then arrives only through
        // performClick on a confirmed single tap.
        return true;
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // Before layout the width is 0, and onSizeChanged runs fit again later. Drawables with no
        // intrinsic size, such as plain colours, are not fitted.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    private float currentScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps a zoomed image covering the view where it can (no empty margin while dragging).
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // shift centres an axis where the image is no larger than the view, else pulls a
            // gapped edge back. Width 600 in a 1000 view with start 100 gives 200 - 100 = 100,
            // moving it to 200..800. Edges at -1200..800 give 1000 - 800 = 200.
            float dx = shift(rect.left, rect.right, getWidth());
            float dy = shift(rect.top, rect.bottom, getHeight());
            // The correction is also added to userMatrix, so later gestures start from the clamped
            // position.
            userMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
