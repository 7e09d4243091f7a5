package com.calsalia.modulebase.widgets.guide;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One view of a guide, placed beside the target view: the anchor says on which side, the fit
 * how it lines up along that side, and the offsets (in dp) move it from there.
 */
public interface Component {

    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    /**
     * Along the side: start at the target's left (or top) edge.
     */
    int FIT_START = 16;
    /**
     * Along the side: end at the target's right (or bottom) edge.
     */
    int FIT_END = 32;
    int FIT_CENTER = 48;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
