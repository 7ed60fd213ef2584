/*
 * Lets logging code get the view that a list popup is anchored to.
 */
package com.brarofen.logv3.toolkit;

import android.view.View;

public interface LogListPopupWindow {
  public View getAnchorView();
}
