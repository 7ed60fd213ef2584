/*
 * Applies one of three toolbar color themes to a fixed set of child views. For each listed id that
 * is found, an image child gets the theme's drawable level and a text child gets the theme's text
 * color. Ids missing from the layout are skipped.
 */
package com.brarofen.ripple.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;

public class ToolbarMenuThemeBinder {

  /**
   * Views looked up under the root passed to applyTheme; an id that is not in the layout gives
   * null, and null fails both instanceof checks.
   */
  private static final int[] themedViewIds = new int[] {
      R.id.open_app, R.id.share_operation, R.id.close, R.id.unfavorited, R.id.fav_number,
      R.id.share_number};

  public enum Theme {
    WHITE(0, R.color.white_no_transparency), DARK(1, R.color.text_color_black), BLACK(2,
        R.color.text_color_black);

    /**
     * The color is read when the enum is first loaded, so RippleApplication.getInstance() must
     * already return the running application by then.
     */
    Theme(int drawableLevel, int color) {
      this.drawableLevel = drawableLevel;
      textColor = RippleApplication.getInstance().getResources().getColor(color);
    }

    int drawableLevel;
    int textColor;
  }

  public static void applyTheme(View view, Theme theme) {
    for (int i = 0; i < themedViewIds.length; ++i) {
      View child = view.findViewById(themedViewIds[i]);
      if (child instanceof ImageView) {
        ImageView imageView = (ImageView) child;
        imageView.getDrawable().setLevel(theme.drawableLevel);
      }

      if (child instanceof TextView) {
        TextView textView = (TextView) child;
        textView.setTextColor(theme.textColor);
      }
    }
  }
}
