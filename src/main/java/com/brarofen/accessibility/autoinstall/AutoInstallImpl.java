package com.brarofen.accessibility.autoinstall;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.brarofen.accessibility.IAccessibilityImpl;
import com.brarofen.accessibility.autoinstall.view.AnimationImpl;
import com.brarofen.accessibility.utils.AccessibilityConfig;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.accessibility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Accessibility handler that clicks through the system installer: on each window of the installer
 * it clicks the button whose text is one of the labels, and shows the saved-steps tip.
 */
public class AutoInstallImpl implements IAccessibilityImpl {

  private static final List<String> INSTALLER_PACKAGES = Arrays.asList(
      "com.android.packageinstaller", "com.google.android.packageinstaller");

  /**
   * Button texts to click; the installer's own words until updateLabelList gives others.
   */
  private static List<String> labelList;

  public static synchronized void updateLabelList(List<String> labels) {
    labelList = new ArrayList<String>(labels);
  }

  private static synchronized List<String> getLabelList() {
    if (labelList == null) {
      labelList = new ArrayList<String>(Arrays.asList(
          GlobalConfig.getAppContext().getString(R.string.app_auto_install_install),
          GlobalConfig.getAppContext().getString(R.string.app_auto_install_next)));
    }
    return labelList;
  }

  @Override
  public void onServiceConnected() {
    AccessibilityConfig.setAccessibilityContacted(true);
  }

  @Override
  public void onAccessibilityEvent(AccessibilityEvent event, AccessibilityService service) {
    if (!AccessibilityConfig.getAutoInstallEnable() || AccessibilityConfig.getAutoInstallBlock()) {
      return;
    }
    if (event.getPackageName() == null || !INSTALLER_PACKAGES.contains(event.getPackageName().toString())) {
      return;
    }
    AccessibilityNodeInfo root = service.getRootInActiveWindow();
    if (root == null) {
      return;
    }
    for (String label : getLabelList()) {
      AccessibilityNodeInfo button = findButton(root, label);
      if (button != null && button.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
        AnimationImpl.show();
        return;
      }
    }
  }

  /**
   * The first enabled, clickable node below root whose text is the label, ignoring case.
   */
  private static AccessibilityNodeInfo findButton(AccessibilityNodeInfo node, String label) {
    if (node == null || TextUtils.isEmpty(label)) {
      return null;
    }
    CharSequence text = node.getText();
    if (text != null && label.equalsIgnoreCase(text.toString().trim())
        && node.isClickable() && node.isEnabled()) {
      return node;
    }
    for (int i = 0; i < node.getChildCount(); i++) {
      AccessibilityNodeInfo found = findButton(node.getChild(i), label);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Override
  public void onInterrupt() {
  }

  @Override
  public Set<String> getProgressList() {
    return null;
  }

  @Override
  public void onUnbind(Intent intent) {
  }
}
