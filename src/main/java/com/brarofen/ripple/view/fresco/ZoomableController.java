package com.brarofen.ripple.view.fresco;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Controls the zooming and panning of a particular image. This controller will handle
 * touch events and perform the matrix transformations.
 */
public interface ZoomableController {

  /**
   * Set the listener that will be notified of transformation changes.
   */
  void setListener(Listener listener);

  /**
   * Update the image bounds, used to compute the maximum scale factor and translation
   * limits. This should be called once the dimensions of the underlying image are known and
   * the size of the view that will render it is known.
   */
  void setImageBounds(RectF imageBounds);

  /**
   * Update the view bounds, used to compute the maximum scale factor and translation limits.
   */
  void setViewBounds(RectF viewBounds);

  /**
   * Get the current transformation matrix.
   */
  Matrix getTransform();

  /**
   * Get the last update from the view bounds to the transformed bounds.
   */
  RectF getTransformedBounds();

  /**
   * Configure whether the zoomable is enabled or not.
   */
  void setEnabled(boolean enabled);

  /**
   * Whether zooming is current enabled or not.
   */
  boolean isEnabled();

  /**
   * This method will be called when a touch event has been received. The view
   * implementation should invoke this method and use the return value to determine
   * whether the parent should also be informed.
   *
   * @return whether this touch event has been handled
   */
  boolean onTouchEvent(MotionEvent event);

  /**
   * Reset the transformation matrix to the identity matrix.
   */
  void resetTransform();

  /**
   * Get the current zoom factor.
   */
  float getScaleFactor();

  /**
   * Callbacks from the controller to the client
   */
  interface Listener {

    /**
     * Get the view this zoomable controller is associated with.
     */
    View getView();

    /**
     * Called when the transformation changes.
     */
    void onTransformChanged(Matrix transform);

    /**
     * Called when the view is clicked.
     */
    void onClick(boolean isClickInside);

  }
}
