/*
 * A frame that centers one indeterminate spinner; show() and dismiss() only switch the frame's
 * visibility, and GONE lets it take no room while hidden.
 */
package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner shown over a page while it loads.
 */
public class LoadingView extends FrameLayout {

  private final ProgressBar progressBar;

  public LoadingView(Context context) {
    this(context, null);
  }

  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    progressBar = new ProgressBar(context);
    progressBar.setIndeterminate(true);
    // Wrap-content with center gravity keeps the spinner its own size, in the middle of whatever
    // room the frame is given.
    addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));
  }

  public void show() {
    setVisibility(VISIBLE);
  }

  public void dismiss() {
    setVisibility(GONE);
  }

  /**
   * For dark backgrounds, such as a video: the spinner turns white.
   */
  public void applyWhiteColor() {
    if (progressBar.getIndeterminateDrawable() != null) {
      // SRC_IN keeps the drawable's shape and paints it opaque white; the guard skips a bar with
      // no indeterminate drawable.
      progressBar.getIndeterminateDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
    }
  }
}
