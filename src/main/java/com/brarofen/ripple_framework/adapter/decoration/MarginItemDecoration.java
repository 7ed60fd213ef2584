/*
 * Adds main-axis spacing to a linear list. The first item gets firstSpace before it, each later
 * item gets betweenSpace before it, and the last item also gets lastSpace after it. Only the
 * leading and trailing sides on the scrolling axis are set, and any orientation other than
 * HORIZONTAL is treated as vertical.
 */
package com.brarofen.ripple_framework.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A {@link android.support.v7.widget.RecyclerView.ItemDecoration} that provide margins decorator in
 * Horizontal and Vertical.
 */
public final class MarginItemDecoration extends RecyclerView.ItemDecoration {

  private final int firstSpace;
  private final int lastSpace;
  private final int betweenSpace;

  private final int orientation;

  /**
   * @param orientation LinearLayoutManager.HORIZONTAL or LinearLayoutManager.VERTICAL
   */
  public MarginItemDecoration(int orientation, int sideSpace, int betweenSpace) {
    // Uses the same space at both ends of the list.
    this(orientation, sideSpace, sideSpace, betweenSpace);
  }

  /**
   * @param orientation LinearLayoutManager.HORIZONTAL or LinearLayoutManager.VERTICAL
   */
  public MarginItemDecoration(int orientation, int firstSpace, int lastSpace, int betweenSpace) {
    this.orientation = orientation;
    this.firstSpace = firstSpace;
    this.lastSpace = lastSpace;
    this.betweenSpace = betweenSpace;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    // For example, take three horizontal items with first 16, last 16 and between 8. The insets
    // are 16/0, 8/0 and 8/16. A single item gets both firstSpace and lastSpace, and a view with no
    // adapter position (-1) matches neither end.
    int totalCount = parent.getAdapter().getItemCount();
    int childPosition = parent.getChildAdapterPosition(view);
    if (orientation == LinearLayoutManager.HORIZONTAL) {
      outRect.left = childPosition == 0 ? firstSpace : betweenSpace;
      outRect.right = childPosition == totalCount - 1 ? lastSpace : 0;
    } else {
      outRect.top = childPosition == 0 ? firstSpace : betweenSpace;
      outRect.bottom = childPosition == totalCount - 1 ? lastSpace : 0;
    }
  }
}
