package com.brarofen.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

public class ScreenUtils {

  /** Turns the activity to landscape, either way up as the sensor says. */
  public static void setActivityLandscape(Activity activity) {
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static float dipToPx(Context context, float dip) {
    return dip * context.getResources().getDisplayMetrics().density;
  }
}
