package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays a section's item cards out in a grid: as many columns as items of the minimum width fit
 * across, and at most maxLines rows; the items beyond those rows are not shown. Each row is as
 * tall as its tallest item, which an {@link ItemHeightInjector} may name so that only that item is
 * measured for the row's height.
 */
public class SectionItemContainer extends ViewGroup {

  /**
   * Names the tallest of the items startIndex to startIndex + count - 1, or -1 if it can't tell.
   */
  public interface ItemHeightInjector {
    int getHighestItemIndex(int startIndex, int count);
  }

  private int maxLines = 1;
  private int minItemWidth;
  private ItemHeightInjector itemHeightInjector;

  private int columns = 1;
  private int itemWidth;

  public SectionItemContainer(Context context) {
    super(context);
  }

  public SectionItemContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setMaxLines(int maxLines) {
    this.maxLines = Math.max(1, maxLines);
    requestLayout();
  }

  public void setMinItemWidth(int minItemWidth) {
    this.minItemWidth = minItemWidth;
    requestLayout();
  }

  public void setItemHeightInjector(ItemHeightInjector itemHeightInjector) {
    this.itemHeightInjector = itemHeightInjector;
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int contentWidth = width - getPaddingLeft() - getPaddingRight();
    int count = getChildCount();
    columns = minItemWidth > 0 ? Math.max(1, contentWidth / minItemWidth) : Math.max(1, count);
    itemWidth = contentWidth / columns;
    int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
    int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    int height = getPaddingTop() + getPaddingBottom();
    int shown = Math.min(count, columns * maxLines);
    for (int start = 0; start < shown; start += columns) {
      int rowCount = Math.min(columns, shown - start);
      int rowHeight = 0;
      int highest = itemHeightInjector == null ? -1
          : itemHeightInjector.getHighestItemIndex(start, rowCount);
      if (highest >= start && highest < start + rowCount) {
        View tallest = getChildAt(highest);
        tallest.measure(itemWidthSpec, unspecified);
        rowHeight = tallest.getMeasuredHeight();
        for (int i = start; i < start + rowCount; i++) {
          if (i != highest) {
            getChildAt(i).measure(itemWidthSpec,
                MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
          }
        }
      } else {
        for (int i = start; i < start + rowCount; i++) {
          View child = getChildAt(i);
          child.measure(itemWidthSpec, unspecified);
          rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
      }
      height += rowHeight;
    }
    setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    int shown = Math.min(count, columns * maxLines);
    int top = getPaddingTop();
    for (int start = 0; start < shown; start += columns) {
      int rowCount = Math.min(columns, shown - start);
      int rowHeight = 0;
      for (int i = start; i < start + rowCount; i++) {
        View child = getChildAt(i);
        int left = getPaddingLeft() + (i - start) * itemWidth;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
      }
      top += rowHeight;
    }
    // Items past the last row take no room.
    for (int i = shown; i < count; i++) {
      getChildAt(i).layout(0, 0, 0, 0);
    }
  }
}
