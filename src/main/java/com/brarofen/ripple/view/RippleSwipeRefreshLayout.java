/*
 * Extends an auto-loading recycler layout so that a mainly horizontal drag is neither intercepted
 * nor handled by the parent's pull logic, which leaves it to child views. onInterceptTouchEvent
 * and onTouchEvent share the pointer id, start point and direction fields. Both record the down
 * point, then classify the gesture once on the first move past the touch slop. Events go to the
 * superclass unless the gesture was classified as horizontal, and the classification holds until
 * the next down.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.brarofen.base.log.Log;
import com.brarofen.ripple_framework.view.RecyclerViewAutoLoadingLayout;

public class RippleSwipeRefreshLayout extends RecyclerViewAutoLoadingLayout {

  private static final String TAG = "swipe_refresh";
  private static final int DIR_NONE = -1;
  private static final int DIR_HORIZONTAL = 0;
  private static final int DIR_VERTICAL = 1;
  /**
   * A drag counts as horizontal only when its x distance is at least twice its y distance.
   */
  private static final float XYDIFF_RATE = 2.0f;

  private int activePointerId;
  private float initialDownY;
  private float initialDownX;
  /**
   * Distance in pixels, scaled for the device, that a move must exceed before it counts as a drag.
   */
  private int touchSlop;
  /**
   * Holds one of the DIR_ values; every ACTION_DOWN resets it to DIR_NONE.
   */
  private int direction;

  public RippleSwipeRefreshLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    init(context);
  }

  public RippleSwipeRefreshLayout(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    ViewConfiguration vc = ViewConfiguration.get(context);
    touchSlop = vc.getScaledTouchSlop();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean consumed = false;
    final int action = MotionEventCompat.getActionMasked(ev);

    switch (action) {
      case MotionEvent.ACTION_DOWN:

        // Only the first pointer of the gesture is tracked; later pointers are ignored.
        activePointerId = MotionEventCompat.getPointerId(ev, 0);
        direction = DIR_NONE;
        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);

        if (pointerIndex < 0) {
          initialDownX = initialDownY = 0;
        }

        initialDownX = MotionEventCompat.getX(ev, pointerIndex);
        initialDownY = MotionEventCompat.getY(ev, pointerIndex);
        break;

      case MotionEvent.ACTION_MOVE:

        // After a direction is chosen, later moves in the same gesture do not reclassify it.
        if (direction == DIR_NONE) {
          final int pindex = MotionEventCompat.findPointerIndex(ev, activePointerId);

          if (pindex < 0) {
            Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
            // Returns false without passing the event to the superclass.
            return consumed;
          }

          final float y = MotionEventCompat.getY(ev, pindex);
          final float x = MotionEventCompat.getX(ev, pindex);
          final float xDiff = Math.abs(x - initialDownX);
          final float yDiff = Math.abs(y - initialDownY);

          // With a slop of 16: dx 40 and dy 15 gives horizontal, since 40 > 16 and 40 >= 30. dx 40
          // and dy 25 fails the ratio (40 < 50), so it is vertical because 25 > 16. dx 10 and dy
          // 10 leaves it undecided.
          if (xDiff > touchSlop && xDiff >= XYDIFF_RATE * yDiff) {
            direction = DIR_HORIZONTAL;
          } else if (yDiff > touchSlop) {
            direction = DIR_VERTICAL;
          }
        }
        break;
    }
    // While the direction is undecided or vertical, the superclass sees every event, including the
    // down, so its own drag tracking stays consistent.
    if (direction != DIR_HORIZONTAL) {
      consumed = super.onInterceptTouchEvent(ev);
      if (consumed) {
        // Once the superclass intercepts, the gesture is locked as vertical so that it cannot
        // later be reclassified as horizontal.
        direction = DIR_VERTICAL;
      }
    }
    return consumed;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    boolean consumed = false;
    final int action = MotionEventCompat.getActionMasked(ev);

    switch (action) {
      case MotionEvent.ACTION_DOWN:

        activePointerId = MotionEventCompat.getPointerId(ev, 0);
        direction = DIR_NONE;
        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);

        if (pointerIndex < 0) {
          initialDownX = initialDownY = 0;
        }

        initialDownX = MotionEventCompat.getX(ev, pointerIndex);
        initialDownY = MotionEventCompat.getY(ev, pointerIndex);

        break;

      case MotionEvent.ACTION_MOVE:

        if (direction == DIR_NONE) {
          final int pindex = MotionEventCompat.findPointerIndex(ev, activePointerId);

          if (pindex < 0) {
            Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
            return consumed;
          }

          final float y = MotionEventCompat.getY(ev, pindex);
          final float x = MotionEventCompat.getX(ev, pindex);
          final float xDiff = Math.abs(x - initialDownX);
          final float yDiff = Math.abs(y - initialDownY);

          if (xDiff > touchSlop && xDiff >= XYDIFF_RATE * yDiff) {
            direction = DIR_HORIZONTAL;
          } else if (yDiff > touchSlop) {
            direction = DIR_VERTICAL;
          }
        }
        break;
    }
    if (direction != DIR_HORIZONTAL) {
      // A horizontal gesture returns false here, so the event is not consumed by this layout.
      consumed = super.onTouchEvent(ev);
    }
    return consumed;
  }
}
