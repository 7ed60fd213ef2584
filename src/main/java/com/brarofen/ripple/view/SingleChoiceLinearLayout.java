/*
 * Keeps at most one child of this LinearLayout marked selected and turns each tap on a child into
 * a selection. addView gives every child the same click listener, which goes through the private
 * click with byUser true. The public click(index, byUser) selects by position and passes byUser
 * through as given. The private click moves the selected flag to the clicked child and then
 * notifies the listener, even when the selection did not change. Positions listed as unselectable
 * are reported to the listener but never become selected.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SingleChoiceLinearLayout extends LinearLayout {

  /**
   * Called on every in-range click; selected is true only when the selection moved to itemView.
   */
  public static interface OnItemSelectedListener {
    public void onItemClicked(View itemView, int position, boolean byUser, boolean selected);
  }

  private View selectedView;
  private OnItemSelectedListener onItemSelectedListener;
  private OnClickListener onChildClickListener;
  /**
   * Child positions that may be clicked but never selected; null means every position is
   * selectable.
   */
  private int[] unselectableChildren;

  public SingleChoiceLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public SingleChoiceLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SingleChoiceLinearLayout(Context context) {
    super(context);
    init();
  }

  public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    this.onItemSelectedListener = listener;
  }

  public void setUnselectableChildren(int[] position) {
    this.unselectableChildren = position;
  }

  private void init() {
    onChildClickListener = new OnClickListener() {

      @Override
      public void onClick(View v) {
        // indexOfChild returns -1 for a view no longer in this layout, and the private click then
        // returns without doing anything.
        click(indexOfChild(v), v, true);
      }
    };
  }

  public void click(int index, boolean byUser) {
    // An out-of-range index is dropped with no listener call.
    if (index >= 0 && index < getChildCount()) {
      click(index, getChildAt(index), byUser);
    }
  }

  public View getSelectedView() {
    return selectedView;
  }

  public int getSelectedIndex() {
    // With nothing selected this returns 0, the same as when the first child is selected;
    // getSelectedView tells the two apart.
    return (selectedView == null ? 0 : indexOfChild(selectedView));
  }

  private void click(int index, View view, boolean byUser) {
    if (view == null || index < 0 || index >= getChildCount()) {
      return;
    }

    // An unselectable child still reaches the listener, with selected false, because the flag
    // includes the isSelectable check.
    boolean selectionChanged = (selectedView != view) && isSelectable(index);
    if (selectionChanged && isSelectable(index)) {
      selectedView = view;
      // Every other child is cleared, so only the clicked view shows as selected.
      for (int i = 0; i < getChildCount(); ++i) {
        View child = getChildAt(i);
        child.setSelected(child == view);
      }
    }

    if (onItemSelectedListener != null) {
      onItemSelectedListener.onItemClicked(view, index, byUser, selectionChanged);
    }
  }

  /**
   * Linear scan: with {0, 3}, position 3 gives false and position 2 gives true.
   */
  private boolean isSelectable(int position) {
    boolean result = true;
    if (unselectableChildren != null) {
      for (int unselectableChild: unselectableChildren) {
        if (unselectableChild == position) {
          result = false;
          break;
        }
      }
    }
    return result;
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    // Replaces any click listener the child already had, so every added child routes its taps into
    // the selection logic.
    child.setOnClickListener(onChildClickListener);
  }
}
