/*
 * Grid view that, while needLogCardShow is true, wires card-show logging into its adapter and
 * follows its own window lifecycle. Turning the flag on, or setting an adapter while it is on,
 * hands this view's listener to each CardShowAdapter in the adapter tree. It also registers a
 * recycler listener and starts the helper. Attaching to a window starts listening and detaching
 * stops it. When the flag is false, both do nothing.
 */
package com.brarofen.logv3.toolkit.cardshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.brarofen.logv3.toolkit.MergeAdapter;

/**
 * <p>
 *   自动处理 CardShow 的 GridView。
 * </p>
 *
 * <p>
 * 若需要 {@link LogManager#logCardShow(View)}，请将 {@code needLogCardShow} 属性置为 {@code true}。
 *
 * 若确保 Adapter 中的 itemView 能满足 {@link LogManager#logCardShow(View)} 的时机，
 * 请确保 Adapter 继承于 {@link CardShowAdapter}。
 * </p>
 *
 */
public class CardShowGridView extends GridView {

  private boolean needLogCardShow = false;

  private final CardShowLogHelper cardShowLogHelper = new CardShowLogHelper();

  /**
   * Forwards each adapter callback to the one helper, so every adapter found in the tree shares a
   * single history of logged ids.
   */
  private CardShowLogListener cardShowLogListener = new CardShowLogListener() {

    @Override
    public void logCardShowIfEligible(View view, long itemId) {
      cardShowLogHelper.logCardShowIfEligible(view, itemId);
    }

    @Override
    public void cancelCardShow(View view) {
      cardShowLogHelper.cancelCardShow(view);
    }

    @Override
    public void clearLogHistory() {
      cardShowLogHelper.clearHistory();
    }
  };

  public CardShowGridView(Context context) {
    super(context);
  }

  public CardShowGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CardShowGridView(Context context, AttributeSet attrs, int defStyle) {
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
      cardShowLogHelper.startListening(this);
    }
  }

  public void stopLogCardShow() {
    if (needLogCardShow) {
      cardShowLogHelper.stopListening();
    }
  }

  /**
   * Whether {@link LogManager#logCardShow(View)} should be automatically completed for the Adapter.
   *
   * @param need whether {@link LogManager#logCardShow(View)} should be performed.
   */
  public void setNeedLogCardShow(boolean need) {
    needLogCardShow = need;
    if (needLogCardShow) {
      Adapter adapter = getAdapter();
      setNeedLogCardShow(adapter);
      // A row moved to the scrap heap may be rebound to another item, so any delayed log still
      // posted on it is removed.
      setRecyclerListener(new AbsListView.RecyclerListener() {
        @Override
        public void onMovedToScrapHeap(View view) {
          cardShowLogHelper.cancelCardShow(view);
        }
      });
      startLogCardShow();
    }
  }

  /**
   * Recurses through merge pieces and wrapped adapters. Only CardShowAdapter leaves get the
   * listener, and other adapter types are ignored. A null adapter, as before any setAdapter call,
   * is skipped.
   */
  private void setNeedLogCardShow(Adapter adapter) {
    if (adapter != null) {
      if (adapter instanceof MergeAdapter) {
        for (Adapter child : ((MergeAdapter) adapter).getPieces()) {
          setNeedLogCardShow(child);
        }
      } else if (adapter instanceof WrapperListAdapter) {
        setNeedLogCardShow(((WrapperListAdapter) adapter).getWrappedAdapter());
      } else if (adapter instanceof CardShowAdapter) {
        ((CardShowAdapter) adapter).setNeedCardShow(true);
        ((CardShowAdapter) adapter).setCardShowLogListener(cardShowLogListener);
      }
    }
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // The new adapter must be installed first so that getAdapter inside setNeedLogCardShow returns
    // it rather than the old one.
    super.setAdapter(adapter);
    setNeedLogCardShow(needLogCardShow);
  }

}
