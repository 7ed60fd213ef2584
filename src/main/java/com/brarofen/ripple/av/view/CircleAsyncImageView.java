/*
 * Each draw of the image is clipped to a circle centred in the view, with a radius of half the
 * shorter side: a 100x60 view gets a circle of radius 30 at (50,30).
 */
package com.brarofen.ripple.av.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.brarofen.image.view.AsyncImageView;

/**
 * An AsyncImageView drawn inside the circle its bounds hold, as avatars are.
 */
public class CircleAsyncImageView extends AsyncImageView {

  private final Path clip = new Path();

  public CircleAsyncImageView(Context context) {
    super(context);
  }

  public CircleAsyncImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    clip.reset();
    clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
        Path.Direction.CW);
    // Saving and restoring the canvas limits the clip to this view's own drawing.
    canvas.save();
    canvas.clipPath(clip);
    super.onDraw(canvas);
    canvas.restore();
  }
}
