package com.brarofen.ripple_framework.util;

import android.content.Context;

/**
 * Sizes on the screen.
 */
public class DisplayUtil {

  public static int dpToPx(Context context, float dp) {
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }
}
