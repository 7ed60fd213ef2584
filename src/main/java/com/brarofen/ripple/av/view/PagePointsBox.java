/*
 * setPageCount rebuilds one square dot per page, sized from a dimension with half that size as its
 * left and right margin, and marks page 0. setCurrentPage then selects only the dot at the given
 * index, so the dot drawable shows the mark through its selected state.
 */
package com.brarofen.ripple.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.brarofen.R;

/**
 * A row of dots, one per page, the current page's dot marked.
 */
public class PagePointsBox extends LinearLayout {

  public PagePointsBox(Context context) {
    this(context, null);
  }

  public PagePointsBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER);
  }

  public void setPageCount(int count) {
    removeAllViews();
    int size = getResources().getDimensionPixelSize(R.dimen.av_page_point_size);
    for (int i = 0; i < count; i++) {
      View point = new View(getContext());
      LayoutParams params = new LayoutParams(size, size);
      params.setMargins(size / 2, 0, size / 2, 0);
      point.setBackgroundResource(R.drawable.av_page_point);
      addView(point, params);
    }
    setCurrentPage(0);
  }

  public void setCurrentPage(int page) {
    for (int i = 0; i < getChildCount(); i++) {
      // An index outside 0 to count-1 leaves every dot unselected.
      getChildAt(i).setSelected(i == page);
    }
  }
}
