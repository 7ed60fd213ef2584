package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brarofen.nirvana.framework.ui.recycler.NirvanaRecyclerView;

/**
 * A list that tells how far it has been scrolled from its top.
 */
public class ObservableRecyclerView extends NirvanaRecyclerView {

  public ObservableRecyclerView(Context context) {
    super(context);
  }

  public ObservableRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Pixels scrolled from the top of the list, as its layout manager works them out.
   */
  public int getRecyclerViewScrollY() {
    return computeVerticalScrollOffset();
  }
}
