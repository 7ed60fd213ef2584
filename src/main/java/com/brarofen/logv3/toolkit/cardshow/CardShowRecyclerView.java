/*
 * A RecyclerView that, once needLogCardShow is true, connects its adapters to a
 * RecyclerViewLogHelper. Attaching to a window starts the helper listening on this view, and
 * detaching stops it. A listener passes each adapter's show, cancel and clear calls on to the
 * helper. setAdapter reapplies the flag, so setNeedLogCardShow and setAdapter can be called in
 * either order.
 */
package com.brarofen.logv3.toolkit.cardshow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * <p>
 *   自动处理 CardShow 的 RecyclerView，同 {@link CardShowListView}。
 * </p>
 *
 * <p>
 * 若需要 {@link com.brarofen.logv3.toolkit.LogManager#logCardShow(View)}，请将 {@code needLogCardShow}
 * 属性置为 {@code true}，并确保 Adapter 继承于 {@link RecyclerViewCardShowAdapter}。
 * </p>
 */
public class CardShowRecyclerView extends RecyclerView {

  private boolean needLogCardShow = false;

  private final RecyclerViewLogHelper logHelper = new RecyclerViewLogHelper();

  private CardShowLogListener cardShowLogListener = new CardShowLogListener() {

    @Override
    public void logCardShowIfEligible(View view, long itemId) {
      logHelper.logCardShowIfEligible(view, itemId);
    }

    @Override
    public void cancelCardShow(View view) {
      logHelper.cancelCardShow(view);
    }

    @Override
    public void clearLogHistory() {
      logHelper.clearHistory();
    }
  };

  public CardShowRecyclerView(Context context) {
    super(context);
  }

  public CardShowRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CardShowRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startLogCardShow();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopLogCardShow();
  }

  public void startLogCardShow() {
    if (needLogCardShow) {
      logHelper.startListening(this);
    }
  }

  public void stopLogCardShow() {
    if (needLogCardShow) {
      logHelper.stopListening();
    }
  }

  /**
   * Only true does any work: the current adapter tree is marked and listening starts at once, even
   * if the view is not yet attached.
   */
  public void setNeedLogCardShow(boolean need) {
    needLogCardShow = need;
    if (needLogCardShow) {
      setNeedLogCardShow(getAdapter());
      startLogCardShow();
    }
  }

  /**
   * Merge adapters are walked piece by piece and wrappers are unwrapped, recursively, so a card
   * adapter nested at any depth gets the flag and the listener. A null adapter or any other kind
   * is left alone.
   */
  private void setNeedLogCardShow(RecyclerView.Adapter adapter) {
    if (adapter instanceof MergeRecyclerAdapter) {
      for (RecyclerView.Adapter child : ((MergeRecyclerAdapter) adapter).getPieces()) {
        setNeedLogCardShow(child);
      }
    } else if (adapter instanceof WrapperRecyclerAdapter) {
      setNeedLogCardShow(((WrapperRecyclerAdapter) adapter).getWrappedAdapter());
    } else if (adapter instanceof RecyclerViewCardShowAdapter) {
      ((RecyclerViewCardShowAdapter) adapter).setNeedCardShow(true);
      ((RecyclerViewCardShowAdapter) adapter).setCardShowLogListener(cardShowLogListener);
    }
  }

  @Override
  public void setAdapter(RecyclerView.Adapter adapter) {
    // The super call comes first so that getAdapter inside setNeedLogCardShow sees the new
    // adapter.
    super.setAdapter(adapter);
    setNeedLogCardShow(needLogCardShow);
  }
}
