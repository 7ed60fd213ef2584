/*
 * Catches a downward drag that goes past the home fragment's current scroll offset and reports the
 * excess to a DragListener. Each gesture starts in STATE_NONE at ACTION_DOWN, and the first move
 * beyond touch slop decides it. A vertical drag with positive excess makes this container take the
 * gesture (STATE_SELF) and report later moves from onTouchEvent. Anything else leaves the gesture
 * to the children (STATE_CHILD) until the next down. Without a fragment, interception falls back
 * to the default.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.HomeScrollFragment;

public class HomeContainer extends RelativeLayout {
  
  private static final int STATE_NONE = 0;
  private static final int STATE_SELF = 1;
  private static final int STATE_CHILD = 2;
  
  /**
   * Read once per process, using the application as context.
   */
  private static float touchSlop = ViewConfiguration.get(RippleApplication.getInstance()).getScaledTouchSlop();
  
  public interface DragListener {
    public void onDrag(float offset);
    public void onDragEnd();
  }
  
  private MotionEvent downEvent;
  private float dragDistance;
  private int scrollOffset;
  private DragListener listener;
  private HomeScrollFragment fragment;
  private int state = STATE_NONE;
  
  public HomeContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public HomeContainer(Context context) {
    super(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (fragment == null) {
      return super.onInterceptTouchEvent(event);
    }
    
    boolean result = false;
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      if (downEvent != null) {
        downEvent.recycle();
      }
      // The framework reuses MotionEvent instances, so a copy is kept, and the previous copy is
      // recycled first.
      downEvent = MotionEvent.obtain(event);
      dragDistance = 0;
      // Captured once per gesture; scrolling during the gesture does not change it.
      scrollOffset = fragment.getScrollOffset();
      state = STATE_NONE;
      break;
      
    case MotionEvent.ACTION_MOVE:
      if (state == STATE_CHILD) {
        break;
      } else if (downEvent != null) {
        float curX = event.getX();
        float curY = event.getY();
        float dX = curX - downEvent.getX();
        float dY = curY - downEvent.getY();
        boolean exceed = Math.abs(dY) > touchSlop || Math.abs(dX) > touchSlop;
        if (!exceed) {
          break;
        }
        boolean isVertical = Math.abs(dY) >= Math.abs(dX);
        
        // Example: with scrollOffset 120 and the finger 150 px below the down point, the distance
        // is 30.
        dragDistance = (event.getY() - downEvent.getY()) - scrollOffset;
        if (dragDistance > 0 && listener != null && isVertical) {
          listener.onDrag(dragDistance);
          result = true;
        }
        // A move that fails the check, even an upward or sideways one, hands the rest of the
        // gesture to the children.
        state = (result ? STATE_SELF : STATE_CHILD);
      }
      break;
    }
    
    return result;
  }
  
  @Override
  public void requestDisallowInterceptTouchEvent(boolean intercept) {
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Both exits return true, so every event that reaches this method is consumed, including a
    // down that no child took. Drags are reported only in STATE_SELF.
    if (state != STATE_SELF) {
      return true;
    }
    
    switch (event.getAction()) {
    case MotionEvent.ACTION_MOVE:
      if (downEvent != null) {
        dragDistance = event.getY() - downEvent.getY() - scrollOffset;
        if (listener != null) {
          if (dragDistance > 0) {
            listener.onDrag(dragDistance);
          } else {
            // Dragging back above the threshold reports 0 rather than a negative distance.
            listener.onDrag(0);
          }
        }
      }
      break;
      
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // state is not reset here; the next ACTION_DOWN resets it.
      if (downEvent != null) {
        downEvent.recycle();
        downEvent = null;
      }
      if (listener != null) {
        listener.onDragEnd();
      }
      break;
    }
    
    return state == STATE_SELF;
  }
  
  public void setFragment(HomeScrollFragment fragment) {
    this.fragment = fragment;
  }

  public void setListener(DragListener listener) {
    this.listener = listener;
  }
}
