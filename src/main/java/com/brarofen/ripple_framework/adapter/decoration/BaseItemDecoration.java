/*
 * Reserves space for and paints one full-width horizontal divider per RecyclerView item, either
 * above or below it. The choice comes from four hooks: shown, direction, height and drawable. Each
 * hook gets the item's view type and adapter position, and subclasses override them.
 * getItemOffsets passes the item through offsetItemView to open the gap, and onDraw paints the
 * drawable into that same gap. Both paths ask the same hooks, so a subclass must answer them
 * consistently for a given item. With the defaults below, no divider is shown and nothing is
 * offset or drawn.
 */
package com.brarofen.ripple_framework.adapter.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseItemDecoration extends RecyclerView.ItemDecoration {
  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    final int childCount = parent.getChildCount();
    Drawable dividerDrawable;
    int dividerHeight;
    boolean dividerShown;
    Direction direction;
    // These are read once per frame because every divider spans the parent's width minus its
    // horizontal padding, whatever the child's own x position.
    final int paddingLeft = parent.getPaddingLeft();
    final int width = parent.getWidth();
    final int paddingRight = parent.getPaddingRight();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final int adapterPosition = parent.getChildAdapterPosition(child);
      // Children with no adapter position (-1), such as views being animated out, are skipped.
      if (adapterPosition >= 0 && adapterPosition <= parent.getAdapter().getItemCount()) {
        int viewType = parent.getAdapter().getItemViewType(adapterPosition);
        dividerShown = getDividerShown(viewType, adapterPosition);
        direction = getDividerDirection(viewType, adapterPosition);
        dividerHeight = getDividerHeight(viewType, adapterPosition);
        dividerDrawable = getDividerDrawable(viewType, adapterPosition);
        // A divider is drawn only when all three conditions hold. If the drawable is null, the
        // space reserved by offsetItemView stays empty.
        if (dividerShown && dividerHeight > 0 && dividerDrawable != null) {
          int top = 0;
          final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
              .getLayoutParams();
          // For TOP, the divider ends right where the child's top margin begins. For example, top
          // 100, topMargin 8 and height 4 give a band from 88 to 92.
          if (direction == Direction.TOP) {
            top = child.getTop() - params.topMargin - dividerHeight;
          } else if (direction == Direction.BOTTOM) {
            // For BOTTOM, the divider starts just past the bottom margin. For example, bottom 200
            // and bottomMargin 0 give a band from 200 to 204 when the height is 4.
            top = child.getBottom() + params.bottomMargin;
          }
          final int bottom = top + dividerHeight;
          dividerDrawable.setBounds(paddingLeft, top, width - paddingRight, bottom);
          dividerDrawable.draw(c);
        }
      }
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    // If the view has no adapter position, outRect is left as passed in.
    final int position = parent.getChildAdapterPosition(view);
    if (position >= 0 && position <= parent.getAdapter().getItemCount()) {
      int viewType = parent.getAdapter().getItemViewType(position);
      offsetItemView(outRect, view, parent, state, viewType, position);
    }
  }

  /**
   * Only vertical insets are set: the divider height goes on top for TOP or on the bottom for
   * BOTTOM. When no divider is shown, outRect is left unchanged.
   */
  protected void offsetItemView(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state, int viewType, int position) {
    boolean dividerShown;
    Direction direction;
    int dividerHeight;
    dividerShown = getDividerShown(viewType, position);
    direction = getDividerDirection(viewType, position);
    dividerHeight = getDividerHeight(viewType, position);
    if (dividerShown && dividerHeight > 0) {
      if (direction == Direction.TOP) {
        outRect.set(0, dividerHeight, 0, 0);
      } else if (direction == Direction.BOTTOM) {
        outRect.set(0, 0, 0, dividerHeight);
      }
    }
  }

  /**
   * Defaults to false, so the base class alone never offsets or draws anything.
   */
  protected boolean getDividerShown(int itemViewType, int position) {
    return false;
  }

  protected Direction getDividerDirection(int itemViewType, int position) {
    return Direction.BOTTOM;
  }

  protected int getDividerHeight(int itemViewType, int position) {
    return 0;
  }

  protected Drawable getDividerDrawable(int itemViewType, int position) {
    return null;
  }

  /**
   * Which edge of the item the divider and its reserved space sit on.
   */
  public enum Direction {
    TOP, BOTTOM,
  }

}
