/*
 * Adds no behavior to NirvanaRecyclerView; each of its three constructors forwards its arguments
 * to the matching superclass constructor, so it can be built in code or inflated from XML.
 */
package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brarofen.nirvana.framework.ui.recycler.NirvanaRecyclerView;

public class InlineRecyclerView extends NirvanaRecyclerView {
  public InlineRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  public InlineRecyclerView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public InlineRecyclerView(final Context context) {
    super(context);
  }
}
