package com.brarofen.ripple_framework.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen sizes and density conversions.
 */
public class DisplayUtil {

  private static final int DEFAULT_TOOLBAR_HEIGHT_DP = 56;

  private DisplayUtil() {
  }

  public static float dpToPx(Context context, float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }

  public static float pxToDp(Context context, float px) {
    return px / context.getResources().getDisplayMetrics().density;
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static int getStatusBarHeight(Context context) {
    int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
  }

  /**
   * The theme's action bar height, else the usual 56dp.
   */
  public static int getToolbarHeight(Context context) {
    TypedValue value = new TypedValue();
    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
      return TypedValue.complexToDimensionPixelSize(value.data,
          context.getResources().getDisplayMetrics());
    }
    return (int) dpToPx(context, DEFAULT_TOOLBAR_HEIGHT_DP);
  }
}
