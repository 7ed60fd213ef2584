package com.brarofen.ripple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a page's content under a header of the page: open, the content sits maxOffset below its
 * top (the header shows above it); dragging it up (while enabled) moves it over the header, down
 * to fully closed, and dragging it down opens it again. The listener hears how open it is, from 0
 * (closed) to 1 (open).
 */
public class ScrollDownLayout extends FrameLayout {

  public interface OnScrollChangedListener {
    void onScrollChanged(float offset);
  }

  private final int touchSlop;
  private OnScrollChangedListener onScrollChangedListener;
  private int maxOffset;
  private int currentOffset;
  private boolean enable;
  private float lastY;
  private float downY;
  private boolean dragging;

  public ScrollDownLayout(Context context) {
    this(context, null);
  }

  public ScrollDownLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setOnScrollChangedListener(OnScrollChangedListener listener) {
    onScrollChangedListener = listener;
  }

  public void setMaxOffset(int maxOffset) {
    this.maxOffset = maxOffset;
    setOffset(currentOffset);
  }

  public int getMaxOffset() {
    return maxOffset;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public void setToOpen() {
    setOffset(maxOffset);
  }

  private void setOffset(int offset) {
    currentOffset = Math.max(0, Math.min(maxOffset, offset));
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setTranslationY(currentOffset);
    }
    if (onScrollChangedListener != null && maxOffset > 0) {
      onScrollChangedListener.onScrollChanged((float) currentOffset / maxOffset);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setTranslationY(currentOffset);
    }
  }

  @Override
  public void onViewAdded(View child) {
    super.onViewAdded(child);
    child.setTranslationY(currentOffset);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (!enable || maxOffset <= 0) {
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downY = lastY = event.getY();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        float dy = event.getY() - downY;
        // Up while not closed, or down while not open, is this layout's drag.
        if (Math.abs(dy) > touchSlop
            && ((dy < 0 && currentOffset > 0) || (dy > 0 && currentOffset < maxOffset))) {
          dragging = true;
          lastY = event.getY();
        }
        break;
      default:
        break;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!enable) {
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downY = lastY = event.getY();
        return true;
      case MotionEvent.ACTION_MOVE:
        setOffset(currentOffset + (int) (event.getY() - lastY));
        lastY = event.getY();
        return true;
      default:
        dragging = false;
        return true;
    }
  }
}
