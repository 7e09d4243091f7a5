/*
 * Animates a view's height from one value to another by rewriting its layout params on every
 * frame, which requires the view to already have layout params.
 */
package com.calsalia.basiclib.review.utils.dialog;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    private final int originalHeight;
    private final View view;
    private float heightDelta;

    public HeightAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.originalHeight = fromHeight;
        // For example, going from 100 to 40 gives a delta of -60, so at an interpolated time of
        // 0.5 the height is 70.
        this.heightDelta = (toHeight - fromHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation t) {
        view.getLayoutParams().height = (int) (originalHeight + heightDelta
                * interpolatedTime);
        // Changing the params field alone does not trigger a re-measure.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
