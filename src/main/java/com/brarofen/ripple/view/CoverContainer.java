/*
 * Slides this container vertically. setCoverOffset moves it up by at most maxOffset, which a
 * global layout listener keeps equal to the sliding tab's top. setCoverProgress moves it down by
 * 200 px per unit of progress and shifts the tips view up by half that amount, and setting an
 * offset first clears any progress.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.brarofen.R;

public class CoverContainer extends RelativeLayout {

  private View tips;
  private View slidingTab;
  private float coverProgress = 0f;
  private int coverOffset;
  /**
   * Stays 0 until the first layout pass runs the listener, so offsets set before then clamp to no
   * movement.
   */
  private int maxOffset = 0;

  // Accessors used by the global layout listener.
  public static int setMaxOffset(CoverContainer container, int maxOffset) {
    container.maxOffset = maxOffset;
    return maxOffset;
  }

  public static View getSlidingTab(CoverContainer container) {
    return container.slidingTab;
  }

  public CoverContainer(Context context) {
    super(context);
    initView(context);
  }

  public CoverContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public CoverContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
  }

  public void setCoverOffset(int coverOffset) {
    if (coverOffset < 0) {
      return;
    }
    if (coverProgress > 0) {
      // Resetting progress puts tips back at zero translation. This view's own translation is
      // overwritten just below.
      setCoverProgress(0);
    }
    this.coverOffset = Math.min(this.maxOffset, coverOffset);

    ViewCompat.setTranslationY(this, -this.coverOffset);
  }

  public void setCoverProgress(float coverProgress) {
    this.coverProgress = coverProgress;
    // Example: progress 0.5 moves this view 100 px down and moves tips 50 px up within it.
    float offset = 200 * coverProgress;
    ViewCompat.setTranslationY(this.tips, -offset / 2);
    ViewCompat.setTranslationY(this, offset);
  }

  @Override
  protected void onFinishInflate() {
    this.tips = findViewById(R.id.tips);
    this.slidingTab = findViewById(R.id.sliding_tab);
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The cover slides up until the tab strip reaches the top.
        if (getSlidingTab(CoverContainer.this) != null) {
          // Runs after every global layout and the listener is never removed, so maxOffset follows
          // the tab's current top.
          setMaxOffset(CoverContainer.this, getSlidingTab(CoverContainer.this).getTop());
        }
      }
    });
  }
}
