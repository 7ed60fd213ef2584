package com.brarofen.ripple.av.view.sticky;

import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

/**
 * The pinned header of a sectioned list or grid: the header of the section at the top, drawn over
 * the rows that scroll under it.
 */
final class StickyHeader {

  private View header;

  /** A new adapter's headers are other views. */
  void reset() {
    header = null;
  }

  /** Draws the header of the section of the adapter's item first (none out of its range). */
  void draw(ViewGroup parent, StickyListHeadersAdapter adapter, int first, Canvas canvas) {
    if (adapter == null || first < 0 || first >= adapter.getCount()) {
      return;
    }
    header = adapter.getHeaderView(first, header, parent);
    int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
    header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    header.layout(0, 0, width, header.getMeasuredHeight());
    canvas.save();
    canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop());
    header.draw(canvas);
    canvas.restore();
  }
}
