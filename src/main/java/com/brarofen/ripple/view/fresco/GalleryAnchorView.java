/*
 * Shows a Fresco image clipped to a rectangle that callers move through updateClipRect. onDraw
 * narrows the canvas to that rectangle around the normal drawing and restores it afterwards.
 */
package com.brarofen.ripple.view.fresco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class GalleryAnchorView extends SimpleDraweeView {
  private RectF clipRect;

  public GalleryAnchorView(Context context, GenericDraweeHierarchy hierarchy) {
    super(context, hierarchy);
    init();
  }

  public GalleryAnchorView(Context context) {
    super(context);
    init();
  }

  public GalleryAnchorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public GalleryAnchorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // An empty rectangle clips everything, so nothing is drawn until updateClipRect sets a real
    // area.
    clipRect = new RectF();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Saving and restoring to the count confines the clip to this draw, leaving later drawing on
    // the canvas unclipped.
    int sc = canvas.save();
    canvas.clipRect(clipRect);
    super.onDraw(canvas);
    canvas.restoreToCount(sc);
  }

  public void updateClipRect(int start, int top, int end, int bottom) {
    // Coordinates are in this view's own drawing space; invalidate schedules a redraw with the new
    // clip.
    clipRect.set(start, top, end, bottom);
    invalidate();
  }
}
