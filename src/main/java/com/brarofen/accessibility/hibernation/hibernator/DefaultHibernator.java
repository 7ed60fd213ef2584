package com.brarofen.accessibility.hibernation.hibernator;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import com.brarofen.accessibility.hibernation.IHibernator;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.accessibility.R;

/**
 * Drives the stock app-details screen: its force-stop button, then the positive button of the
 * confirm dialog.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DefaultHibernator implements IHibernator {

  private static final String CONFIRM_BUTTON_ID = "android:id/button1";

  private static DefaultHibernator instance;

  private final int stopLabelRes;

  protected DefaultHibernator(int stopLabelRes) {
    this.stopLabelRes = stopLabelRes;
  }

  public static synchronized DefaultHibernator getInstance() {
    if (instance == null) {
      instance = new DefaultHibernator(R.string.hibernation_force_stop);
    }
    return instance;
  }

  @Override
  public boolean clickStopButton(AccessibilityNodeInfo eventSource) {
    String label = GlobalConfig.getAppContext().getString(stopLabelRes);
    return click(find(eventSource, label, null));
  }

  @Override
  public boolean clickConfirmButton(AccessibilityNodeInfo eventSource) {
    return click(find(eventSource, null, CONFIRM_BUTTON_ID));
  }

  /**
   * Clicks the node, or the nearest clickable node holding it, if it is enabled.
   */
  private static boolean click(AccessibilityNodeInfo node) {
    while (node != null && !node.isClickable()) {
      node = node.getParent();
    }
    return node != null && node.isEnabled() && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
  }

  /**
   * The first node below root with the given text (ignoring case) or view id.
   */
  private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String text, String viewId) {
    if (node == null) {
      return null;
    }
    if (text != null && node.getText() != null && text.equalsIgnoreCase(node.getText().toString().trim())) {
      return node;
    }
    if (viewId != null && viewId.equals(node.getViewIdResourceName())) {
      return node;
    }
    for (int i = 0; i < node.getChildCount(); i++) {
      AccessibilityNodeInfo found = find(node.getChild(i), text, viewId);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
