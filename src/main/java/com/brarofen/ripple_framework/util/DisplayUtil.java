/*
 * Converts between dp and pixels using the display density, and reads the screen, status bar and
 * toolbar sizes from the context's resources and theme.
 */
package com.brarofen.ripple_framework.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes on the screen.
 */
public class DisplayUtil {

  private static final int DEFAULT_TOOLBAR_HEIGHT_DP = 56;

  public static int dpToPx(Context context, float dp) {
    // Rounds to the nearest pixel: 80dp at density 2.75 gives 220 px.
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  public static int pxToDp(Context context, float px) {
    // Does the reverse: 220 px at density 2.75 gives 80dp.
    return Math.round(px / context.getResources().getDisplayMetrics().density);
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static int getStatusBarHeight(Context context) {
    // Looks up the platform dimen by name. getIdentifier returns 0 when the dimen is absent, and
    // the height is then 0.
    int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
  }

  /**
   * The theme's action bar height, else the usual 56dp.
   */
  public static int getToolbarHeight(Context context) {
    TypedValue value = new TypedValue();
    // References are resolved, and the raw complex dimension is converted with the current display
    // metrics.
    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
      return TypedValue.complexToDimensionPixelSize(value.data,
          context.getResources().getDisplayMetrics());
    }
    // With no action bar size in the theme, 56dp is used, e.g. 112 px at density 2.
    return dpToPx(context, DEFAULT_TOOLBAR_HEIGHT_DP);
  }
}
