/*
 * Supplies the chat-plugin tip that GuideUtil.showGuideChatPlugin adds to its guide: the
 * guide_chat_plugin layout, anchored at the bottom with start fit, shifted -10 on x and -20 on y.
 */
package com.calsalia.modulebase.widgets.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.componentservice.R;
import com.calsalia.modulebase.widgets.guide.Component;

public class ChatPluginComponent implements Component {

  @Override
  public View getView(LayoutInflater inflater) {
    // Inflated with no parent, so the guide decides where the view is attached.
    return inflater.inflate(R.layout.guide_chat_plugin,null);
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
    return -10;
  }

  @Override
  public int getYOffset() {
    return -20;
  }
}
