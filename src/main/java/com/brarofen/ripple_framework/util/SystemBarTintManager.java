package com.brarofen.ripple_framework.util;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Makes the status bar translucent and lays a view of its height under it, which can be tinted, so
 * an activity's content reaches up to the top of the screen.
 */
public class SystemBarTintManager {

  private final SystemBarConfig config;
  private final boolean statusBarAvailable;
  private final View statusBarTintView;

  public SystemBarTintManager(Activity activity) {
    config = new SystemBarConfig(DisplayUtil.getStatusBarHeight(activity));
    statusBarAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    statusBarTintView = new View(activity);
    if (statusBarAvailable) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
      params.gravity = Gravity.TOP;
      statusBarTintView.setLayoutParams(params);
      statusBarTintView.setVisibility(View.GONE);
      ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarTintView);
    }
  }

  /**
   * Whether the status bar is translucent, so the content lies under it.
   */
  public boolean isStatusBarAvailable() {
    return statusBarAvailable;
  }

  public SystemBarConfig getConfig() {
    return config;
  }

  public void setStatusBarTintEnabled(boolean enabled) {
    statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
  }

  public void setStatusBarTintResource(int res) {
    statusBarTintView.setBackgroundResource(res);
  }

  public static class SystemBarConfig {
    private final int statusBarHeight;

    SystemBarConfig(int statusBarHeight) {
      this.statusBarHeight = statusBarHeight;
    }

    public int getStatusBarHeight() {
      return statusBarHeight;
    }
  }
}
