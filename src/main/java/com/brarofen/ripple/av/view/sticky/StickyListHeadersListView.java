package com.brarofen.ripple.av.view.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows come in sections: the header of the section at the top stays pinned there
 * while its rows scroll under it. The adapter is a StickyListHeadersAdapter.
 */
public class StickyListHeadersListView extends ListView {

  private StickyListHeadersAdapter sectionAdapter;
  private final StickyHeader header = new StickyHeader();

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
    header.reset();
    super.setAdapter(adapter);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    header.draw(this, sectionAdapter, getFirstVisiblePosition() - getHeaderViewsCount(), canvas);
  }
}
