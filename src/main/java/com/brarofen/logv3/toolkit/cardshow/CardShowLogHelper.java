package com.brarofen.logv3.toolkit.cardshow;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.brarofen.base.utils.SystemUtil;
import com.brarofen.log.R;
import com.brarofen.logv3.toolkit.BaseLogActivityInterface;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.logv3.toolkit.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * target version: SDK >= 11
 */
/**
 * Helper for {@link LogManager#logCardShow(View)}.
 * <p>
 *  you can use this class like this:
 * </p>
 *
 * <pre><code>
 *   CardShowLogHelper cardShowLogHelper = new CardShowLogHelper();
 *   // when show the List
 *   cardShowLogHelper.startListening(listView);
 *   // when hide the List
 *   cardShowLogHelper.stopListening();
 *   // when the list changed
 *   cardShowLogHelper.clearHistory();
 * </code></pre>
 *
 * <p>
 *   this class depend on some initial conditions, see:
 * </p>
 *
 * <ul>
 *   <li>listView attach to the decorView<li/>
 *   <li>listView be visible<li/>
 *   <li>listView is in the current page of its ViewPager, if any<li/>
 * </ul>
 *
 */
public class CardShowLogHelper {

  /**
   * A row must stay on screen this many milliseconds before its show is logged.
   */
  private static final long LOG_CARD_SHOW_DELAY = 300;

  private static final int TAG_KEY_LOG = R.id.tag_log_card_show_action;

  /**
   * Item ids already logged; each id is logged at most once until the history is cleared or
   * listening stops.
   */
  private final List<Long> showedIds = new ArrayList<Long>();

  private AbsListView listView;
  private boolean isStartListening = false;

  private boolean ableToLogCardShow() {
    if (listView == null
        || !ViewUtils.isViewAttachedToDecorView(listView)
        || listView.getVisibility() != View.VISIBLE) {
      return false;
    }
    Boolean inCurrentPage = ViewUtils.isViewInViewPagerCurrentPage(listView);
    // A null result means the list is not inside a ViewPager, which counts as visible.
    return inCurrentPage == null || inCurrentPage;
  }

  /**
   * @hide
   */
  public void logCardShowIfEligible(View view, final long itemId) {
    if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.HONEYCOMB)
        && LogManager.isViewAbleLogCardShow(view)) {

      // 下面两句代码的顺序不能颠倒
      final Runnable action = getLogCardShowRunnable(view, itemId);

      if (isStartListening && ableToLogCardShow()) {
        // Only one action per view exists, so reposting replaces the id used by any callback still
        // pending.
        view.postDelayed(action, LOG_CARD_SHOW_DELAY);
      }
    }
  }

  /**
   * @hide
   */
  public void cancelCardShow(View view) {
    // Removes the view's single tagged action; if none existed, an empty one is created and
    // tagged.
    view.removeCallbacks(getLogCardShowRunnable(view));
  }

  /**
   * @param listView the listView which you interested.
   */
  public void startListening(AbsListView listView) {
    this.listView = listView;
    if (ableToLogCardShow()) {
      isStartListening = true;
      int visiblePositionStart = listView.getFirstVisiblePosition();
      int visiblePositionEnd = listView.getLastVisiblePosition();
      for (int i = visiblePositionStart; i <= visiblePositionEnd; i++) {
        View v = listView.getChildAt(i - listView.getFirstVisiblePosition());
        // Logs rows that are already visible when listening starts, since getView is not called
        // again for them.
        logCardShowIfEligible(v, listView.getAdapter().getItemId(i));
      }
    }
  }

  /**
   * stop the listen event.
   */
  public void stopListening() {
    // Clearing the history here means the same items are logged again after the next start.
    listView = null;
    showedIds.clear();
    isStartListening = false;
  }

  /**
   * clear the history that which had performed {@link LogManager#logCardShow(View)}.
   */
  public void clearHistory() {
    showedIds.clear();
  }

  /**
   * see {@link #startListening(AbsListView)}.
   *
   * @return false, after call {@link #stopListening()};
   */
  public boolean isListening() {
    return isStartListening;
  }

  private LogCardShowAction getLogCardShowRunnable(View view, long itemId) {
    LogCardShowAction action = getLogCardShowRunnable(view);
    action.setItemId(itemId);
    return action;
  }

  private LogCardShowAction getLogCardShowRunnable(View view) {
    // The action is stored on the view under a tag, so posting and cancelling use the same
    // Runnable instance.
    LogCardShowAction action = (LogCardShowAction) view.getTag(TAG_KEY_LOG);
    if (action == null) {
      action = new LogCardShowAction().setView(view);
      view.setTag(TAG_KEY_LOG, action);
    }
    return action;
  }

  class LogCardShowAction implements Runnable {
    private long itemId;
    private View view;

    public LogCardShowAction setView(View view) {
      this.view = view;
      return this;
    }

    public LogCardShowAction setItemId(long itemId) {
      this.itemId = itemId;
      return this;
    }

    @Override
    public void run() {
      // Checked again when the action runs, because listening may have stopped or the id may have
      // been logged during the delay.
      if (isStartListening && !showedIds.contains(itemId)) {
        Context context = view.getContext();
        if (context instanceof BaseLogActivityInterface) {
          ((BaseLogActivityInterface) context).onLogCardShow(view);
        } else {
          LogManager.getLogger().logCardShow(view);
        }
        showedIds.add(itemId);
      }
    }
  }

}
