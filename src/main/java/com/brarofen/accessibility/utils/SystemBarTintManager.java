/*
 * Adds the translucent-status flag to the activity's window and puts one extra view at the top of
 * its decor view, sized to the system's status-bar height. The two public methods only change that
 * view's visibility and background. The view starts hidden, so nothing is tinted until
 * setStatusBarTintEnabled(true) is called.
 */
package com.brarofen.accessibility.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Makes the status bar translucent and lays a coloured view of its height under it, so an
 * activity's content can be tinted up to the top of the screen.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SystemBarTintManager {

  private final View statusBarTintView;

  public SystemBarTintManager(Activity activity) {
    // The flag lets content extend under the status bar, where the tint view then sits.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
    statusBarTintView = new View(activity);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
    params.gravity = Gravity.TOP;
    statusBarTintView.setLayoutParams(params);
    statusBarTintView.setVisibility(View.GONE);
    // Added last to the decor view, so it is drawn over the content along the top edge.
    decorView.addView(statusBarTintView);
  }

  private static int getStatusBarHeight(Activity activity) {
    int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    // The platform dimen is looked up by name; when it is not found (id 0), the view gets height 0
    // and covers nothing.
    return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
  }

  public void setStatusBarTintEnabled(boolean enabled) {
    statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
  }

  public void setStatusBarTintResource(int res) {
    statusBarTintView.setBackgroundResource(res);
  }
}
