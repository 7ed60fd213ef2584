package com.brarofen.logv3.toolkit.cardshow;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 由多个 {@link RecyclerView.Adapter} 组合而成的 Adapter。
 */
public interface MergeRecyclerAdapter {

  /**
   * @return 组成该 Adapter 的各个子 Adapter
   */
  List<? extends RecyclerView.Adapter> getPieces();

}
