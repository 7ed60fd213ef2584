package com.brarofen.ripple.av.view.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows come in sections: the header of the section at the top stays pinned there
 * while its rows scroll under it. The adapter is a StickyListHeadersAdapter.
 */
public class StickyListHeadersListView extends ListView {

  private StickyListHeadersAdapter sectionAdapter;
  private View header;

  public StickyListHeadersListView(Context context) {
    super(context);
  }

  public StickyListHeadersListView(Context context, AttributeSet attrs) {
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
    int first = getFirstVisiblePosition() - getHeaderViewsCount();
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
