/*
 * Turns off every divider while keeping the inherited grid margins from CommonItemDecoration.
 * Because shown is false and the height is 0, the base class neither reserves nor draws divider
 * space, so the drawable and direction here never take effect.
 */
package com.brarofen.ripple_framework.adapter.decoration;

import android.graphics.drawable.Drawable;

import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;

public class EmptyItemDecoration extends CommonItemDecoration {
  @Override
  protected boolean getDividerShown(int itemViewType, int position) {
    return false;
  }

  @Override
  protected int getDividerHeight(int itemViewType, int position) {
    return 0;
  }

  @Override
  protected Drawable getDividerDrawable(int itemViewType, int position) {
    return CommonDataContext.getInstance().getContext().getResources()
        .getDrawable(R.color.transparent);
  }

  @Override
  protected Direction getDividerDirection(int itemViewType, int position) {
    return Direction.TOP;
  }

}
