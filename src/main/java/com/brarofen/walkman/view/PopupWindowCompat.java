package com.brarofen.walkman.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The player's popup menus: a popup window of a given size around a content view.
 */
public class PopupWindowCompat extends PopupWindow {

  public PopupWindowCompat(View contentView, int width, int height) {
    super(contentView, width, height);
  }
}
