package com.calsalia.workbench.utils;

import android.view.View;

/**
 * 计算弹窗位置
 */
public class PopupWindowUtil {

    /**
     * Measures the popup content and returns the screen point of the anchor's centre, moved by
     * half the popup's width to the left of the anchor so the popup sits beside it.
     */
    public static int[] calculatePopWindowPos(View anchorView, View contentView) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        int x = anchorLoc[0] - contentView.getMeasuredWidth() / 2;
        int y = anchorLoc[1] + anchorView.getHeight() / 2;
        return new int[]{x, y};
    }
}
