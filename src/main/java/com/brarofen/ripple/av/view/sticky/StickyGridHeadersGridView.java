package com.brarofen.ripple.av.view.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose cells come in sections (a StickyListHeadersAdapter): the header of the section at
 * the top stays pinned there while its cells scroll under it.
 */
public class StickyGridHeadersGridView extends GridView {

  private StickyListHeadersAdapter sectionAdapter;
  private final StickyHeader header = new StickyHeader();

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
    header.reset();
    super.setAdapter(adapter);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    header.draw(this, sectionAdapter, getFirstVisiblePosition(), canvas);
  }
}
