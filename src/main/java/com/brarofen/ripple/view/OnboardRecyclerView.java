package com.brarofen.ripple.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * The onboarding's list of installed apps, which scrolls through by itself while their icons fly
 * out of it.
 */
public class OnboardRecyclerView {

  /**
   * A linear layout manager whose smooth scroll runs slowly enough for each passing item to be seen.
   */
  public static class OnboardLayoutManager extends LinearLayoutManager {

    private static final float MILLISECONDS_PER_INCH = 1000f;

    public OnboardLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
        int position) {
      LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
        @Override
        public android.graphics.PointF computeScrollVectorForPosition(int targetPosition) {
          return OnboardLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
          return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }
      };
      scroller.setTargetPosition(position);
      startSmoothScroll(scroller);
    }
  }
}
