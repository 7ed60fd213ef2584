/*
 * Keeps a zoom matrix of its own that onDraw applies around the ImageView's normal drawing, so
 * zoom and pan sit on top of the usual scale type. Touch events go to a scale detector, which
 * scales the matrix between 1 and 3 about the pinch point, and a gesture detector, which pans when
 * zoomed and reports taps. After each change the translation is clamped so the view's area stays
 * covered.
 */
package com.brarofen.ripple.view.fresco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms with two fingers and pans the zoomed image. A tap reports whether it
 * hit the image (as shown) or the space around it.
 */
public class ZoomableDraweeView extends ImageView {

  private static final float MAX_SCALE = 3f;

  public interface OnClickListener {
    void onClick(android.view.View v, boolean isInBound);
  }

  /**
   * Changed only by equal-factor postScale, postTranslate and reset, so MSCALE_X is the zoom level
   * for both axes.
   */
  private final Matrix transform = new Matrix();
  private ScaleGestureDetector scaleDetector;
  private GestureDetector gestureDetector;
  private OnClickListener zoomClickListener;

  public ZoomableDraweeView(Context context) {
    super(context);
    init(context);
  }

  public ZoomableDraweeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    scaleDetector = new ScaleGestureDetector(context,
        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
          @Override
          public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScaleFactor() * detector.getScaleFactor();
            // Clamps the target scale to 1..3 and turns it into a step from the current one; e.g.
            // at 2.5 a pinch of 1.4 asks for 3.5, clamped to 3, so the step is 1.2.
            float factor = Math.max(1f, Math.min(MAX_SCALE, scale)) / getScaleFactor();
            transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            limitTranslation();
            invalidate();
            return true;
          }
        });
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // At zoom 1 there is nothing to pan, so the scroll is left unhandled.
        if (getScaleFactor() <= 1f) {
          return false;
        }
        transform.postTranslate(-distanceX, -distanceY);
        limitTranslation();
        invalidate();
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        if (zoomClickListener != null) {
          RectF bounds = getTransformedImageBounds();
          zoomClickListener.onClick(ZoomableDraweeView.this,
              bounds != null && bounds.contains(e.getX(), e.getY()));
        }
        return performClick();
      }
    });
  }

  public void setOnClickListener(OnClickListener listener) {
    zoomClickListener = listener;
  }

  public void resetTransform() {
    transform.reset();
    invalidate();
  }

  public float getScaleFactor() {
    float[] values = new float[9];
    transform.getValues(values);
    return values[Matrix.MSCALE_X];
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    scaleDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    // Always true so the view keeps getting the gesture's later events, including a second finger.
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int saveCount = canvas.save();
    canvas.concat(transform);
    super.onDraw(canvas);
    canvas.restoreToCount(saveCount);
  }

  /** The zoomed view keeps covering the view's own bounds; it cannot be moved off them. */
  private void limitTranslation() {
    RectF view = new RectF(0, 0, getWidth(), getHeight());
    RectF zoomed = new RectF(view);
    transform.mapRect(zoomed);
    // Each side's gap between the view edge and the zoomed edge is closed; e.g. view 0..100 zoomed
    // twice to 0..200 and panned right by 60 to 60..260 gives dx = min(0, -60) + max(0, -160) =
    // -60, back to 0..200.
    float dx = Math.min(0, view.left - zoomed.left) + Math.max(0, view.right - zoomed.right);
    float dy = Math.min(0, view.top - zoomed.top) + Math.max(0, view.bottom - zoomed.bottom);
    transform.postTranslate(dx, dy);
  }

  /** Where the image is drawn in this view, zoom included; null with no image. */
  private RectF getTransformedImageBounds() {
    Drawable drawable = getDrawable();
    if (drawable == null) {
      return null;
    }
    // Maps the drawable's bounds through the image matrix, then the padding, then the zoom, in the
    // order drawing applies them, so the rectangle is in the same coordinates as the tap.
    RectF bounds = new RectF(drawable.getBounds());
    getImageMatrix().mapRect(bounds);
    bounds.offset(getPaddingLeft(), getPaddingTop());
    transform.mapRect(bounds);
    return bounds;
  }
}
