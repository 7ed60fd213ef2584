package com.brarofen.ripple.av.view.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose cells come in sections (a StickyListHeadersAdapter): the header of the section at
 * the top stays pinned there while its cells scroll under it.
 */
public class StickyGridHeadersGridView extends GridView {

  private StickyListHeadersAdapter sectionAdapter;
  private View header;

  public StickyGridHeadersGridView(Context context) {
    super(context);
  }

  public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    sectionAdapter = adapter instanceof StickyListHeadersAdapter
        ? (StickyListHeadersAdapter) adapter : null;
    header = null;
    super.setAdapter(adapter);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    int first = getFirstVisiblePosition();
    if (sectionAdapter == null || first < 0 || first >= sectionAdapter.getCount()) {
      return;
    }
    header = sectionAdapter.getHeaderView(first, header, this);
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    header.layout(0, 0, width, header.getMeasuredHeight());
    canvas.save();
    canvas.translate(getPaddingLeft(), getPaddingTop());
    header.draw(canvas);
    canvas.restore();
  }
}
