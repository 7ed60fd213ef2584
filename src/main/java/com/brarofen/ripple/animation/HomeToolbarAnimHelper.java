/*
 * Slides a toolbar, and an optional sticky view below it, out of sight as a bound list scrolls
 * down and back in as it scrolls up. Scroll callbacks move both views by the same clamped offset.
 * When scrolling stops, the helper snaps a half-hidden toolbar fully open or closed by scrolling
 * the list itself. Registered listeners hear when the toolbar ends up fully shown or fully hidden.
 * bindRecyclerView must be called before scrollToTop or any scroll event.
 */
package com.brarofen.ripple.animation;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.R;
import com.brarofen.base.log.Log;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.view.ObservableRecyclerView;

import java.util.HashSet;
import java.util.Set;

public class HomeToolbarAnimHelper extends RecyclerView.OnScrollListener {
  public static interface HomeStickyHolder {
    public View getStickyView();
  }

  public static interface HomeToolbarHolder {
    public boolean isForeground();

    public HomeToolbarAnimHelper getToolbarAnimHelper();
  }

  public static interface HomeListHolder {
    public void bindHelper();
  }

  public static interface ToolbarChangeListener {
    void onVisibilityChange(boolean visible);
  }

  private static final String TAG = "homebar";
  private View toolbar;
  private View stickyView;
  private ObservableRecyclerView recyclerView;
  /**
   * Read once from the toolbar_height dimension; it sets how far the toolbar can slide.
   */
  private final int toolbarHeight;
  private int scrollDy;
  /**
   * Stays between -toolbarHeight (fully hidden) and 0 (fully shown).
   */
  private int toolbarOffset = 0;
  private boolean visible = true;
  /**
   * A set, so registering the same listener twice notifies it only once; the order of notification
   * is not defined.
   */
  private final Set<ToolbarChangeListener> listeners;

  public HomeToolbarAnimHelper(View toolbar) {
    this.toolbar = toolbar;
    this.listeners = new HashSet<>();
    this.toolbarHeight = RippleApplication.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.toolbar_height);
  }

  /**
   * Puts item 0 at toolbarOffset from the top, so the first row lines up with the toolbar's
   * current bottom edge rather than hiding under it.
   */
  public void scrollToTop() {
    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
    if (lm == null || !(lm instanceof LinearLayoutManager))
      return;

    ((LinearLayoutManager) lm).scrollToPositionWithOffset(0, toolbarOffset);
  }

  public ObservableRecyclerView getRecyclerView() {
    return recyclerView;
  }

  public void registerToolbarChangeListener(ToolbarChangeListener listener) {
    listeners.add(listener);
  }

  public void unregisterToolbarChangeListener(ToolbarChangeListener listener) {
    listeners.remove(listener);
  }

  /**
   * Binding the same list again does nothing. Otherwise the helper detaches from the previous list
   * and attaches to the new one, which must be non-null.
   */
  public void bindRecyclerView(ObservableRecyclerView recyclerView) {
    if (this.recyclerView == recyclerView) return;

    if (this.recyclerView != null) {
      this.recyclerView.removeOnScrollListener(this);
    }
    this.recyclerView = recyclerView;
    this.recyclerView.addOnScrollListener(this);
    // Keeps the new list's content from sitting under the toolbar in its current position.
    scrollToStart(recyclerView);
  }

  public void bindStickyView(View stickyView) {
    if (this.stickyView != stickyView) {
      this.stickyView = stickyView;
      if (stickyView != null) {
        // Places the sticky view directly under the toolbar's visible bottom edge.
        ViewCompat.setTranslationY(stickyView, toolbarHeight + toolbarOffset);
      }
    }
  }

  public void scrollToStart(ObservableRecyclerView recyclerView) {
    if (recyclerView == null) return;
    // Runs only when the list's reported scroll position is less than the hidden part of the
    // toolbar. It then scrolls by that hidden amount.
    if (recyclerView.getRecyclerViewScrollY() < -toolbarOffset) {
      Log.d(TAG, "to start %d, %d", recyclerView.getRecyclerViewScrollY(), toolbarOffset);
      recyclerView.scrollBy(0, -toolbarOffset);
    }
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      Log.d(TAG, "offset is " + toolbarOffset);

      // A partial offset keeps the previous state, so listeners fire only when the toolbar reaches
      // one end and that end differs from the last one reported.
      boolean newVisible = visible;
      if (toolbarOffset == -toolbarHeight) newVisible = false;
      else if (toolbarOffset == 0) newVisible = true;

      if (visible != newVisible) {
        visible = newVisible;
        for (ToolbarChangeListener changeListener : listeners) {
          changeListener.onVisibilityChange(newVisible);
        }
      }

      // Snaps only a partly hidden toolbar. Because the offset is negative here, an upward drag
      // shorter than the hidden part hides the toolbar and a longer one shows it. A downward drag,
      // or no net movement, hides it.
      if (toolbarOffset > -toolbarHeight && toolbarOffset < 0) {
        if (scrollDy < 0) {
          if (toolbarOffset < 0) {
            if (-scrollDy < -toolbarOffset) {
              hideActionBar();
            } else {
              showActionBar();
            }
          } else {
            showActionBar();
          }
        } else {
          if (toolbarOffset < 0) {
            hideActionBar();
          } else {
            if (scrollDy < -toolbarOffset) {
              hideActionBar();
            } else {
              showActionBar();
            }
          }
        }
      }
      // scrollDy sums dy over one gesture, so it is cleared when the list comes to rest.
      scrollDy = 0;
    }
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    scrollDy += dy;
    if (dy > 0) {
      offsetToolbarAndStickyView(dy);
    } else if (dy < 0) {
      offsetToolbarAndStickyView(dy);
    }
  }

  /**
   * Scrolling by the negative offset sends negative dy through onScrolled, which raises the offset
   * to 0. For example, an offset of -30 scrolls the list up by 30.
   */
  private void showActionBar() {
    recyclerView.smoothScrollBy(0, toolbarOffset);
  }

  /**
   * With a height of 100 and an offset of -30, this scrolls 70 further down, which drives the
   * offset to -100.
   */
  private void hideActionBar() {
    recyclerView.smoothScrollBy(0, toolbarHeight + toolbarOffset);
  }

  private void offsetToolbarAndStickyView(int dy) {
    // Clamped to [-toolbarHeight, 0]. For example, with a height of 100, an offset of -90 and dy
    // of 20 would give -110, which becomes -100.
    int newOffset = toolbarOffset - dy;
    if (newOffset > 0) {
      newOffset = 0;
    } else if (newOffset < -toolbarHeight) {
      newOffset = -toolbarHeight;
    }

    ViewCompat.setTranslationY(toolbar, newOffset);
    if (stickyView != null) {
      ViewCompat.setTranslationY(stickyView, toolbarHeight + newOffset);
    }
    toolbarOffset = newOffset;
  }
}
