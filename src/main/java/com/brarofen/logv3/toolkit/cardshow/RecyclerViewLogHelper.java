/*
 * Logs card shows for RecyclerView children after a delay, recording each item id at most once
 * while listening. startListening binds the view and, if it is attached, visible and on the
 * current pager page, schedules its current children. Adapters then call logCardShowIfEligible and
 * cancelCardShow as rows attach and detach. Each row keeps one reusable Runnable in a view tag,
 * and stopListening clears the view, the flag and the history together.
 */
package com.brarofen.logv3.toolkit.cardshow;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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
 * @see {@link CardShowLogHelper}.
 * @hide
 */
public class RecyclerViewLogHelper {

  /**
   * Milliseconds passed to postDelayed, giving cancelCardShow time to remove the log when a row
   * detaches quickly.
   */
  private static final long LOG_CARD_SHOW_DELAY = 300;

  private static final int TAG_KEY_LOG = R.id.tag_log_card_show_action;

  private final List<Long> showedIds = new ArrayList<Long>();

  private RecyclerView recyclerView;
  private boolean isStartListening = false;

  private boolean ableToLogCardShow() {
    if (recyclerView == null
        || !ViewUtils.isViewAttachedToDecorView(recyclerView)
        || recyclerView.getVisibility() != View.VISIBLE) {
      return false;
    }
    Boolean inCurrentPage = ViewUtils.isViewInViewPagerCurrentPage(recyclerView);
    // A null result from the pager check counts as eligible, the same as true.
    return inCurrentPage == null || inCurrentPage;
  }

  /**
   * trigger {@link LogManager#logCardShow(View)} for the given view when eligible.
   * If the card is ableLogSubCardShow, all the cards in the view group will be traced.
   */
  public void logCardShowIfEligible(View view, final long itemId) {
    if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.HONEYCOMB)
        && LogManager.isViewAbleLogCardShow(view)
        && isStartListening
        && ableToLogCardShow()) {
      final Runnable action = getLogCardShowRunnable(view, itemId);
      // The Runnable is shared per view, so a run posted earlier also uses this newest item id.
      // The second run then finds that id in showedIds and skips it.
      view.postDelayed(action, LOG_CARD_SHOW_DELAY);
    }
  }

  public void clearHistory() {
    showedIds.clear();
  }

  public void cancelCardShow(View view) {
    // Fetches, or creates and tags, the same Runnable that was posted, so removeCallbacks matches
    // it by identity.
    view.removeCallbacks(getLogCardShowRunnable(view));
  }

  public void startListening(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    if (ableToLogCardShow()) {
      isStartListening = true;
      for (int i = 0; i < recyclerView.getChildCount(); i++) {
        View v = recyclerView.getChildAt(i);
        // The child's adapter position is used, so scrolled lists map children to their own items.
        int position = recyclerView.getChildAdapterPosition(v);
        // A child being removed or not yet laid out has no adapter position and is skipped.
        if (position == RecyclerView.NO_POSITION) {
          continue;
        }
        logCardShowIfEligible(v, recyclerView.getAdapter().getItemId(position));
      }
    }
  }

  public void stopListening() {
    recyclerView = null;
    showedIds.clear();
    isStartListening = false;
  }

  public boolean isListening() {
    return isStartListening;
  }

  private LogCardShowAction getLogCardShowRunnable(View view, long itemId) {
    LogCardShowAction action = getLogCardShowRunnable(view);
    action.setItemId(itemId);
    return action;
  }

  private LogCardShowAction getLogCardShowRunnable(View view) {
    LogCardShowAction action = (LogCardShowAction) view.getTag(TAG_KEY_LOG);
    if (action == null) {
      action = new LogCardShowAction().setView(view);
      view.setTag(TAG_KEY_LOG, action);
    }
    return action;
  }

  /**
   * Depth-first. An eligible view is added, and its children are searched only if sub-card logging
   * is allowed. An ineligible ViewGroup is searched through.
   */
  private void addCards(View view, List<View> cards) {
    if (LogManager.isViewAbleLogCardShow(view)) {
      cards.add(view);
      if (!LogManager.getLogger().isViewAbleLogSubCardShow(view)) {
        return;
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); ++i) {
        addCards(group.getChildAt(i), cards);
      }
    }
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
      // History is checked when the Runnable runs, so an id logged during the delay is not logged
      // again.
      if (isStartListening && !showedIds.contains(itemId)) {
        List<View> cards = new ArrayList<View>();
        addCards(view, cards);

        Context context = view.getContext();
        BaseLogActivityInterface logactivity = null;
        if (context instanceof BaseLogActivityInterface) {
          logactivity = (BaseLogActivityInterface) context;
        }

        for (View card : cards) {
          if (logactivity != null) {
            logactivity.onLogCardShow(card);
          } else {
            LogManager.getLogger().logCardShow(card);
          }
        }

        // One id is recorded for the whole batch, even when cards is empty.
        showedIds.add(itemId);
      }
    }

  }

}
