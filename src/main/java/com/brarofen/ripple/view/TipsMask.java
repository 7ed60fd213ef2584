/*
 * Punches a rounded, fully transparent hole through whatever this view draws, at the rectangle
 * given by setMask. Each constructor switches the view to a software layer so the CLEAR transfer
 * mode erases into the view's own bitmap. onDraw then fills the hole when a mask is set.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class TipsMask extends View{

  /**
   * The new rectangle is used on the next draw; this method does not request a redraw itself.
   */
  public void setMask(Rect mask) {
    this.mask = mask;
  }

  Rect mask;


  public TipsMask(Context context) {
    super(context);

    // A software layer gives the view an offscreen bitmap, so CLEAR erases only this view's pixels
    // and leaves those behind it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
  }

  public TipsMask(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
  }

  public TipsMask(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
  }

  public TipsMask(Context context, AttributeSet attrs, int defStyle,
      int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // With no mask set, nothing is cleared and the view draws as the base View does.
    if (mask != null) {
      Paint p = new Paint();
      p.setAlpha(0);
      p.setColor(0);
      p.setStyle(Paint.Style.FILL);
      p.setMaskFilter(null);
      // CLEAR sets every covered pixel to fully transparent, whatever the paint's color or alpha.
      p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      p.setAntiAlias(true);

      RectF r = new RectF(mask);
      // Corners are rounded with a radius of 20 on both axes.
      canvas.drawRoundRect(r, 20, 20, p);
    }
  }
}
