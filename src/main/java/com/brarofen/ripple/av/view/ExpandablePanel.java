/*
 * Each measure pass measures twice. The first pass, at natural height, learns whether the text
 * exceeds collapseHeight. The second runs after forcing the text to collapseHeight when collapsed.
 * A toggle click flips expanded and requests layout, so onMeasure applies the new state. A
 * collapseHeight of zero or less never cuts and hides the toggle.
 */
package com.brarofen.ripple.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brarofen.R;

/**
 * Shows its text (expand_value) cut to the collapse height, with a toggle (collapse_value) that
 * opens it in full and cuts it again; the toggle shows only when the text is taller.
 */
public class ExpandablePanel extends LinearLayout {

  private View content;
  private View toggle;
  private int collapseHeight;
  private boolean expanded;

  public ExpandablePanel(Context context) {
    super(context);
  }

  public ExpandablePanel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // onMeasure uses both views unchecked, so the inflated layout must hold both ids before the
    // panel is measured.
    content = findViewById(R.id.expand_value);
    toggle = findViewById(R.id.collapse_value);
    toggle.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        expanded = !expanded;
        requestLayout();
      }
    });
  }

  public void setCollapseHeight(int collapseHeight) {
    this.collapseHeight = collapseHeight;
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Resetting to wrap content first lets the first measure report the full text height, even
    // after an earlier pass cut it to collapseHeight.
    content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    boolean taller = collapseHeight > 0 && content.getMeasuredHeight() > collapseHeight;
    toggle.setVisibility(taller ? VISIBLE : GONE);
    if (taller && !expanded) {
      content.getLayoutParams().height = collapseHeight;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
