package com.brarofen.nirvana.framework.network.page;

import java.util.List;

/**
 * Hears the loading of a {@link DataList}: the op that starts, then its data or its error.
 */
public interface DataLoadListener<T> {

  enum Op {
    /** The list's items are replaced. */
    REFRESH,
    /** Items are inserted at a position (appended by paging). */
    ADD,
    /** Items are replaced in place. */
    UPDATE,
    /** One item is removed. */
    REMOVE,
    /** A run of items is removed. */
    REMOVE_RANGE
  }

  /**
   * What an op changed: from position, count items went away (removed or replaced), oldItem being
   * the first of them, and newData came in after lastItem. An intermediate result (a cached page
   * that the network will replace) is followed by another.
   */
  class OpData<T> {
    public final int position;
    public final int count;
    public final T oldItem;
    public final T lastItem;
    public final List<T> newData;
    public final boolean intermediate;

    public OpData(int position, int count, T oldItem, T lastItem, List<T> newData,
        boolean intermediate) {
      this.position = position;
      this.count = count;
      this.oldItem = oldItem;
      this.lastItem = lastItem;
      this.newData = newData;
      this.intermediate = intermediate;
    }

    public OpData(int position, T oldItem, T lastItem, List<T> newData) {
      this(position, 0, oldItem, lastItem, newData, false);
    }

    public OpData(int position, int count) {
      this(position, count, null, null, null, false);
    }

    /**
     * The whole list is newData.
     */
    public static <T> OpData<T> newRefreshOpData(List<T> newData, boolean intermediate) {
      return new OpData<T>(0, 0, null, null, newData, intermediate);
    }
  }

  void onLoadingStart(Op op);

  void onLoadingSuccess(Op op, OpData<T> data);

  void onLoadingError(Op op, Exception error);
}
