package com.brarofen.ripple_framework.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Ties a toolbar to a list's scrolling: the {@link Animation} set on it is told how far the list
 * has scrolled, when it loads and on every scroll.
 */
public class ToolbarViewBinder {

  public interface Animation {
    void onScroll(int scrollY);
  }

  /**
   * Shows the toolbar as the list scrolls up its content: hidden until startDp, fading in over the
   * next distanceDp.
   */
  public static class ScrollUpShownAnimation implements Animation {
    private final View toolbar;
    private final int start;
    private final int distance;

    public ScrollUpShownAnimation(View toolbar, int startDp, int distanceDp) {
      this.toolbar = toolbar;
      float density = toolbar.getResources().getDisplayMetrics().density;
      this.start = (int) (startDp * density);
      this.distance = Math.max(1, (int) (distanceDp * density));
    }

    @Override
    public void onScroll(int scrollY) {
      float alpha = Math.min(1f, Math.max(0f, (float) (scrollY - start) / distance));
      toolbar.setAlpha(alpha);
      toolbar.setVisibility(alpha > 0f ? View.VISIBLE : View.INVISIBLE);
    }
  }

  private Animation animation;
  private int scrollY;

  public ToolbarViewBinder(RecyclerView recyclerView) {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrollY += dy;
        if (animation != null) {
          animation.onScroll(scrollY);
        }
      }
    });
  }

  public void setAnimation(Animation animation) {
    this.animation = animation;
  }

  /**
   * Shows the toolbar as it is for a list scrolled scrollY down, such as a list whose scroll was
   * kept while its view was away.
   */
  public void onLoad(int scrollY) {
    this.scrollY = scrollY;
    if (animation != null) {
      animation.onScroll(scrollY);
    }
  }
}
