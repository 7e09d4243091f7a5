/*
 * Describes the first tip of the user-center chain: the guide_user_center layout, bottom anchor,
 * start fit, and offsets of 3 on x and 50 on y from that position.
 */
package com.calsalia.modulebase.widgets.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.componentservice.R;
import com.calsalia.modulebase.widgets.guide.Component;

public class UserCenterComponent implements Component {

  @Override
  public View getView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.guide_user_center,null);
  }

  @Override
  public int getAnchor() {
    return Component.ANCHOR_BOTTOM;
  }

  @Override
  public int getFitPosition() {
    return Component.FIT_START;
  }

  @Override
  public int getXOffset() {
    return 3;
  }

  @Override
  public int getYOffset() {
    return 50;
  }
}
