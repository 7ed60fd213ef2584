/*
 * Swaps an image view between an expanded and a collapsed drawable, both read from ExpandablePanel
 * styled attributes. The attribute-reading constructors start it on the collapsed icon, and
 * callers toggle it with the two show methods.
 */
package com.brarofen.ripple.av.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brarofen.R;

public class ExpandablePanelIcon extends ImageView {

  private int expandedIconResId;
  private int collapsedIconResId;

  /**
   * Reads no attributes, so both resource ids stay 0 and the show methods pass 0 to
   * setImageResource.
   */
  public ExpandablePanelIcon(Context context) {
    super(context);
  }

  public ExpandablePanelIcon(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExpandablePanelIcon(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray styledAttrs =
        context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);
    // Index 3 of ExpandablePanel is the expanded icon drawable.
    expandedIconResId = styledAttrs.getResourceId(3, 0);
    // A 0 id means the attribute is absent or not a resource; rejecting it keeps the show methods
    // from receiving 0 on this path.
    if (expandedIconResId == 0) {
      throw new IllegalArgumentException(
          "The expandedIconSrc attribute is required and must refer "
              + "to a valid drawable.");
    }

    // Index 4 of ExpandablePanel is the collapsed icon drawable.
    collapsedIconResId = styledAttrs.getResourceId(4, 0);
    if (collapsedIconResId == 0) {
      throw new IllegalArgumentException(
          "The collapsedIconSrc attribute is required and must refer "
              + "to a valid drawable.");
    }
    // Starts collapsed, only after both ids pass their checks.
    showCollapsedIcon();
    styledAttrs.recycle();
  }

  public void showExpandedIcon() {
    setImageResource(expandedIconResId);
  }

  public void showCollapsedIcon() {
    setImageResource(collapsedIconResId);
  }
}
