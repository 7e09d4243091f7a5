/*
 * Describes the tip that showGuideWorkQuick displays; unlike the other tips it anchors at the top
 * with end fit, using the guide_work_quick layout, no x offset and -15 on y.
 */
package com.calsalia.modulebase.widgets.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.componentservice.R;
import com.calsalia.modulebase.widgets.guide.Component;

public class WorkQuickComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.guide_work_quick,null);
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_TOP;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_END;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return -15;
    }

}
