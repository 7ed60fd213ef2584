/*
 * Applies a toolbar theme to a fixed set of menu views found under a root view. Image views get
 * the theme's drawable level and text views its text color. The unfavorited icon also passes the
 * level to a FavorView parent, and under the Night color theme it is left unstyled.
 */
package com.brarofen.ripple_framework.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;

public class ToolbarMenuThemeBinder {

  private static final int[] ID_ARRAY = {
      R.id.open_app,
      R.id.share_operation,
      R.id.close,
      R.id.unfavorited,
      R.id.fav_number,
      R.id.share_number,
  };

  public static void bind(View view, Theme theme) {

    // Every id in ID_ARRAY is expected under view, and each image view is expected to hold a
    // drawable.
    for (int i = 0; i < ID_ARRAY.length; i++) {
      View v = view.findViewById(ID_ARRAY[i]);

      if (ID_ARRAY[i] == R.id.unfavorited) {
        if (v.getParent() instanceof FavorView) {
          ((FavorView) v.getParent()).setLevel(theme.drawableLevel);
        }
        // In Night mode the unfavorited view keeps its own look; only its FavorView parent, if
        // any, got the level.
        if ("Night".equals(CommonDataContext.getInstance().getColorTheme())) {
          continue;
        }
      }

      if (v instanceof ImageView) {
        Drawable drawable = ((ImageView) v).getDrawable();
        drawable.setLevel(theme.drawableLevel);
      }

      if (v instanceof TextView) {
        ((TextView) v).setTextColor(theme.textColor);
      }
    }
  }

  /**
   * Text colors are resolved once, when the enum is first used. CommonDataContext must therefore
   * hold a context by then. DARK and BLACK share a color and differ only in level.
   */
  public static enum Theme {
    WHITE(0, R.color.white_no_transparency),
    DARK(1, R.color.text_color_black),
    BLACK(2, R.color.text_color_black);

    int drawableLevel;
    int textColor;

    Theme(int drawableLevel, int textColorId) {
      this.drawableLevel = drawableLevel;
      this.textColor = CommonDataContext.getInstance().getContext().getResources()
          .getColor(textColorId);
    }
  }
}
