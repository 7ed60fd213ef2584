/*
 * Tracks a set of registered views, ranks each by how much of it is on screen and where it sits,
 * and keeps at most one of them as the current focus. Callers register views, then call the
 * refresh methods after scrolling or layout to recompute every state and move focus to the
 * best-ranked view. Click, destroy and unfocus events go through onViewStateChanged, which updates
 * the shared views map and currentFocusView. Focus changes reach the views through getFocus and
 * loseFocus, and a focused view also makes each view it outranks lose focus.
 */
package com.brarofen.ripple_framework.video;

import android.graphics.Rect;
import android.view.View;

import com.brarofen.nirvana.framework.ui.aquery.AQuery;
import com.brarofen.ripple_framework.CommonDataContext;

import java.util.HashMap;
import java.util.Map;

public class ViewFocusManager {
  private static final boolean DEBUG = false;
  private static final String TAG = "focus";

  /**
   * Forty dp converted to pixels through the application context when the class loads;
   * Status.priority treats a pivot at or below this line differently from one above it.
   */
  private static final int PIVOT_Y = AQuery.Utility.dip2pixel(CommonDataContext.getInstance().getContext(), 40.0F);
  /**
   * Fraction of the measured height that must be visible for a view to count as VISIBLE rather
   * than PART.
   */
  private static final float CENTER_THRESHOLD = 0.6f;

  private boolean autoFocus = true;
  private Map<FocusableView, Status> views;
  private FocusableView currentFocusView;

  /**
   * Scratch rectangle reused by every getGlobalVisibleRect call in refreshViewState, so its values
   * are valid only within one loop pass.
   */
  private Rect rect = new Rect();

  public ViewFocusManager() {
    views = new HashMap<FocusableView, Status>();
  }

  public void setAutoFocus(boolean autoFocus) {
    this.autoFocus = autoFocus;
  }

  /**
   * Registering again resets the view to INVISIBLE, and it drops focus first if it was the current
   * focus view.
   */
  public void registerView(FocusableView view) {
    view.setFocusManager(this);
    if (currentFocusView == view) {
      notifyViewLoseFocus(view);
      currentFocusView = null;
    }
    views.put(view, new Status(STATE.INVISIBLE));
  }

  public void unregisterView(FocusableView view) {
    if (currentFocusView == view) {
      notifyViewLoseFocus(view);
      currentFocusView = null;
    }
    views.remove(view);
  }

  public void refreshStateAndNotifyFocus() {
    refreshViewState(true);
  }

  public void refreshStateAndNotifyUnfocus() {
    refreshViewState(false);
  }

  /**
   * Each pass recomputes the state of every registered view, then focuses the best-ranked one.
   * With notifyFocus false, currentFocusView still moves, but the new view gets no getFocus call.
   */
  private void refreshViewState(boolean notifyFocus) {
    STATE state;
    for (FocusableView focusableView: views.keySet()) {
      View view = focusableView.getView();
      if (view == null) {
        continue;
      }
      boolean isVisible = view.getGlobalVisibleRect(rect);

      if (!focusableView.isAttached() || view.getVisibility() != View.VISIBLE) {
        state = STATE.INVISIBLE;
      } else {
        int viewHeight = view.getMeasuredHeight();
        // With a measured height of 300, a visible height of 180 meets 300 * 0.6 and gives
        // VISIBLE, while a visible height of 100 gives PART.
        if (isVisible && rect.height() >= viewHeight * CENTER_THRESHOLD) {
          state = STATE.VISIBLE;
        } else if (isVisible && rect.height() > 0) {
          state = STATE.PART;
        } else {
          state = STATE.INVISIBLE;
        }
      }
      Status status = views.get(view);
      if (status != null) {
        status.set(state, rect.centerX(), rect.centerY());
      } else {
        status = new Status(state, rect.centerX(), rect.centerY());
      }
      views.put(focusableView, status);
    }
    FocusableView newFocusView;
    // Passing null excludes no view, so the winner is chosen from every entry.
    newFocusView = findHighestPriorityGroup(null);
    // If even the best-ranked view is INVISIBLE, nothing qualifies, so the current focus is
    // dropped and none is chosen.
    if (newFocusView != null && views.get(newFocusView).state == STATE.INVISIBLE) {
      newFocusView = null;
      if (currentFocusView != null) {
        notifyViewLoseFocus(currentFocusView);
        currentFocusView = null;
      }
    }
    if (newFocusView != null && newFocusView != currentFocusView) {
      currentFocusView = newFocusView;
      if (notifyFocus) {
        notifyViewGetFocus(newFocusView, views.get(newFocusView));
      }
    }
  }

  public void onViewClick(FocusableView view) {
    onViewStateChanged(view, new Status(STATE.CLICK), true);
  }

  public void onViewDestroy(FocusableView view) {
    onViewStateChanged(view, new Status(STATE.INVISIBLE), true);
  }

  /**
   * Each put made further down replaces the value of a key that already exists, so the HashMap's
   * structure does not change during this loop.
   */
  public void unfocusAll() {
    for (FocusableView group: views.keySet()) {
      onViewStateChanged(group, new Status(STATE.INVISIBLE), true);
    }
  }

  public void release() {
    unfocusAll();
    views.clear();
  }

  /**
   * 用于改变 view 状态
   * @param view
   * @param status
   * @param notifyFocus 是否告知客户端获取焦点
   */
  private void onViewStateChanged(FocusableView view, Status status, boolean notifyFocus) {
    onViewStateChanged(view, status, notifyFocus, notifyFocus);
  }

  /**
   * CLICK always takes focus but is never stored in views. VISIBLE takes focus only if updateFocus
   * is set and there is no current view, the current view has no status, or the new status
   * outranks it. PART hands focus to the best other view only when the current view shrinks.
   * INVISIBLE always releases focus.
   */
  private void onViewStateChanged(FocusableView view, Status status, boolean notifyFocus, boolean updateFocus) {
    FocusableView focusView;
    switch (status.state) {
    case CLICK:
      if (currentFocusView != view) {
        currentFocusView = view;
        notifyViewGetFocus(view, status);
      }
      break;
    case VISIBLE:
      if (currentFocusView != view && updateFocus && (currentFocusView == null || views.get(currentFocusView) == null || status.priority(views.get(currentFocusView)))) {
        currentFocusView = view;
        if (notifyFocus) {
          notifyViewGetFocus(view, status);
        }
      }
      views.put(view, status);
      break;
    case PART:
      if (currentFocusView == view && updateFocus) {
        focusView = findHighestPriorityGroup(view);
        if (focusView != null) {
          currentFocusView = focusView;
          if (notifyFocus) {
            notifyViewGetFocus(focusView, views.get(focusView));
          }
        }
      }
      views.put(view, status);
      break;
    case INVISIBLE:
      if (currentFocusView == view) {
        currentFocusView = null;
        notifyViewLoseFocus(view);
      }
      views.put(view, status);
      break;
    }
  }

  /**
   * Returns the entry that outranks all earlier ones in HashMap iteration order; the first entry
   * always wins against the initial null.
   */
  private FocusableView findHighestPriorityGroup(FocusableView avoid) {
    Status info = null;
    FocusableView group = null;
    for (Map.Entry<FocusableView, Status> entry: views.entrySet()) {
      if (avoid == entry.getKey()) {
        continue;
      }
      if (entry.getValue().priority(info)) {
        group = entry.getKey();
        info = entry.getValue();
      }
    }
    return group;
  }

  private void notifyViewGetFocus(FocusableView view, Status status) {
    // The target gets getFocus only under autoFocus or on a click, but the loop below still makes
    // the views it outranks lose focus.
    if (autoFocus || status.state == STATE.CLICK) {
      view.getFocus(status.state == STATE.CLICK);
    }
    for (Map.Entry<FocusableView, Status> entry: views.entrySet()) {
      if (entry.getKey() != view && status.priority(entry.getValue())) {
        entry.getKey().loseFocus();
      }
    }
  }

  private void notifyViewLoseFocus(FocusableView view) {
    view.loseFocus();
  }

  public boolean isFocusView(FocusableView view) {
    return currentFocusView == view;
  }

  private static class Status {
    STATE state;
    int pivotX;
    int pivotY;
    Status(STATE state) {
      this(state, 0, 0);
    }
    Status(STATE state, int x, int y) {
      set(state, x, y);
    }
    void set(STATE state, int x, int y) {
      this.state = state;
      this.pivotX = x;
      this.pivotY = y;
    }

    /**
     * Returns true if this status outranks the other. A lower state number wins first; on a tie,
     * pivots are compared. With PIVOT_Y at 120, pivots 200 and 500 are both at or below the line,
     * so 200 wins. Pivots 50 and 300 are not, so the larger one, 300, wins.
     */
    boolean priority(Status status) {
      if (status == null) {
        return true;
      }
      if (state.priority > status.state.priority) {
        return false;
      }
      if (state.priority < status.state.priority) {
        return true;
      }
      if (pivotY >= PIVOT_Y && status.pivotY >= PIVOT_Y) {
        return pivotY < status.pivotY;
      }
      return pivotY >= status.pivotY;
    }

    @Override
    public String toString() {
      return String.format("%s: [%d]", state.name(), pivotY);
    }
  }

  /**
   * A lower priority number means a higher rank, so CLICK ranks highest and INVISIBLE lowest.
   */
  private enum STATE {
    CLICK   (0),
    VISIBLE (1),
    PART    (2),
    INVISIBLE(3);

    private int priority;

    STATE(int priority) {
      this.priority = priority;
    }

    boolean priority(STATE state) {
      return priority < state.priority;
    }
  }

  public interface FocusableView {
    void setFocusManager(ViewFocusManager manager);
    View getView();
    void getFocus(boolean isClick);
    void loseFocus();
    boolean isAttached();
  }
}
