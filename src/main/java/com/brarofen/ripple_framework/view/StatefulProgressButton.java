/*
 * Fills the button from its left edge, across its full height, in the ripple_primary color,
 * covering the share of the width that `progress` gives as a percentage.
 */
package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.brarofen.ripple_framework.R;

public class StatefulProgressButton extends StatefulButton {

  public StatefulProgressButton(Context context) {
    super(context);
  }

  public StatefulProgressButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StatefulProgressButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }



  @Override
  protected void drawProgress(Canvas canvas) {
    int color = getResources().getColor(R.color.ripple_primary);
    // The integer math multiplies before it divides, so a width of 300 with progress 40 gives
    // 12000 / 100 = 120 px.
    int right = getWidth() * progress / 100;
    paint.setColor(color);
    canvas.drawRect(0, 0, right, getHeight(), paint);
  }

}
