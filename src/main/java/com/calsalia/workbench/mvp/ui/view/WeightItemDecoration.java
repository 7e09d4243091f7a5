/*
 * Makes each RecyclerView item one seventh of the list's measured width. With a 700 px list each
 * item is 100 px; with 701 px, integer division still gives 100.
 */
package com.calsalia.workbench.mvp.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WeightItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int cellWidth = parent.getMeasuredWidth() / 7;//单元格宽度
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The width is written into the item's layout params; the offsets themselves keep the
        // values set by super.
        lp.width = cellWidth;
    }

}
