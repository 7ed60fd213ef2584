package com.brarofen.ripple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page that slides up into place on open and back down on close, the view behind it (its
 * background) fading in and out with it; tells its listener once it is closed.
 */
public class SwipeBackContainer extends FrameLayout {

  /**
   * Hears the end of the closing slide.
   */
  public interface OnAnimListener {
    void onClosed();
  }

  private static final long DURATION = 300;

  private OnAnimListener listener;
  private android.view.View backgroundView;

  public SwipeBackContainer(Context context) {
    super(context);
  }

  public SwipeBackContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnAnimListener(OnAnimListener listener) {
    this.listener = listener;
  }

  public void setBackgroundView(android.view.View view) {
    backgroundView = view;
  }

  public void open() {
    int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    setTranslationY(height);
    animate().translationY(0).setDuration(DURATION).start();
    if (backgroundView != null) {
      backgroundView.setAlpha(0f);
      backgroundView.animate().alpha(1f).setDuration(DURATION).start();
    }
  }

  public void close() {
    if (backgroundView != null) {
      backgroundView.animate().alpha(0f).setDuration(DURATION).start();
    }
    animate().translationY(getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onClosed();
        }
      }
    }).start();
  }
}
