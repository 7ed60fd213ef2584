/*
 * Image view with a checked state that drawables can react to. setChecked and toggle store the
 * flag and refresh the drawable state, and onCreateDrawableState adds state_checked while the flag
 * is set.
 */
package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckedImageView extends ImageView implements Checkable {
  
  private static final int[] CHECKED_STATE_SET = new int[] { android.R.attr.state_checked };
  
  private boolean checked;

  public CheckedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public CheckedImageView(Context context) {
    super(context);
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // Reserves one extra slot so the merged checked state fits.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }
  
  @Override
  public void toggle() {
    setChecked(!checked);
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setChecked(boolean checked) {
    // Returns early when the value is unchanged, skipping a needless drawable refresh.
    if (this.checked == checked) {
      return;
    }
    this.checked = checked;
    refreshDrawableState();
  }
  
}
