package com.brarofen.logv3.toolkit.cardshow;

import android.support.v7.widget.RecyclerView;

import com.brarofen.logv3.toolkit.LogManager;

/**
 * <p>
 *   自动处理 {@link LogManager#logCardShow(View)} 的逻辑。
 * </p>
 *
 */
public abstract class RecyclerViewCardShowAdapter<VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {

  /**
   * Stored only; nothing in this class reads it.
   */
  private boolean needCardShow = false;
  private CardShowLogListener cardShowLogListener;

  public void setNeedCardShow(boolean needCardShow) {
    this.needCardShow = needCardShow;
  }

  public boolean setCardShowLogListener(CardShowLogListener cardShowLogListener) {
    this.cardShowLogListener = cardShowLogListener;
    return true;
  }

  @Override
  public void onBindViewHolder(VH holder, int i) {
    // Subclasses that override this must call super to keep the index tag.
    LogManager.getLogger().setIndex(holder.itemView, i);
  }

  @Override
  public void onViewDetachedFromWindow(VH holder) {
    super.onViewDetachedFromWindow(holder);
    if (cardShowLogListener != null) {
      // A card detached within the delay is never logged.
      cardShowLogListener.cancelCardShow(holder.itemView);
    }
  }

  @Override
  public void onViewAttachedToWindow(VH holder) {
    super.onViewAttachedToWindow(holder);
    if (cardShowLogListener != null) {
      // The item id comes from the holder's current position, so by default it is that position.
      cardShowLogListener.logCardShowIfEligible(holder.itemView, getItemId(holder.getPosition()));
    }
  }

  /**
   * Uses the position itself as the item id.
   *
   * @param position The position of the item within the adapter's data set whose row id we want.
   * @return The id of the item at the specified position.
   */
  @Override
  public long getItemId(int position) {
    // Ids are positions, so after inserts or removals a different item may be treated as already
    // shown.
    return position;
  }

  /**
   * clear all log card show info.
   */
  public void clear() {
    if (cardShowLogListener != null) {
      cardShowLogListener.clearLogHistory();
    }
  }

}
