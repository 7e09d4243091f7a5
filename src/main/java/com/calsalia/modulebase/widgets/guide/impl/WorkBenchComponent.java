/*
 * Describes the second tip of the user-center chain, shown after the user-center tip closes: the
 * guide_work_bench layout, bottom anchor, centered fit, offset -10 on x and 180 on y.
 */
package com.calsalia.modulebase.widgets.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.componentservice.R;
import com.calsalia.modulebase.widgets.guide.Component;

public class WorkBenchComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.guide_work_bench,null);
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return -10;
    }

    @Override
    public int getYOffset() {
        return 180;
    }
}
