/*
 * The query holds one root view and a current view, which starts as the root; id() and add() move
 * the current view, and each chained call after them checks that view exists, and for
 * kind-specific calls that it is of the right kind, before acting, then returns this. find() gives
 * a separate query instead of moving this one. Sizes in dip go through Utility.dip2pixel, which
 * needs the root's context.
 */
package com.brarofen.nirvana.framework.ui.aquery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Binds the views of one root view in chained calls: id(...) picks a view under the root, and the
 * calls after it act on that view. Calls on a view that is missing, or of another kind, do nothing.
 */
public class AQuery {

  private final View root;
  /**
   * The view the chained calls act on; null after id() finds nothing or when the root is null.
   */
  private View view;

  public AQuery(View root) {
    this.root = root;
    this.view = root;
  }

  /**
   * Picks the view of this id under the root for the calls that follow.
   */
  public AQuery id(int id) {
    // The search always starts at the root, not at the view picked before, so id() calls do not
    // nest.
    view = root == null ? null : root.findViewById(id);
    return this;
  }

  /**
   * A new query on the view of this id under the root; this one is left as it is.
   */
  public AQuery find(int id) {
    return new AQuery(root == null ? null : root.findViewById(id));
  }

  public boolean isExist() {
    return view != null;
  }

  public View getView() {
    return view;
  }

  /**
   * These casts are unchecked: a view of another kind throws ClassCastException, and a null view
   * gives null.
   */
  public ImageView getImageView() {
    return (ImageView) view;
  }

  public TextView getTextView() {
    return (TextView) view;
  }

  public ViewGroup getViewGroup() {
    return (ViewGroup) view;
  }

  /**
   * Reads from the root, not the current view, so the root must be non-null here.
   */
  public Context getContext() {
    return root.getContext();
  }

  public AQuery visibility(int visibility) {
    // setVisibility is skipped when the view already has this value.
    if (view != null && view.getVisibility() != visibility) {
      view.setVisibility(visibility);
    }
    return this;
  }

  public AQuery visible() {
    return visibility(View.VISIBLE);
  }

  public AQuery invisible() {
    return visibility(View.INVISIBLE);
  }

  public AQuery gone() {
    return visibility(View.GONE);
  }

  public AQuery text(CharSequence text) {
    if (view instanceof TextView) {
      ((TextView) view).setText(text);
    }
    return this;
  }

  public AQuery text(int resId) {
    // The resource is resolved only for a TextView, so a missing view never reaches getContext().
    return view instanceof TextView ? text(getContext().getText(resId)) : this;
  }

  public AQuery text(int resId, Object... formatArgs) {
    return view instanceof TextView ? text(getContext().getString(resId, formatArgs)) : this;
  }

  public AQuery textColor(int color) {
    if (view instanceof TextView) {
      ((TextView) view).setTextColor(color);
    }
    return this;
  }

  public AQuery textColorId(int colorResId) {
    return view instanceof TextView
        ? textColor(getContext().getResources().getColor(colorResId)) : this;
  }

  public AQuery background(int resId) {
    if (view != null) {
      view.setBackgroundResource(resId);
    }
    return this;
  }

  public AQuery backgroundColor(int color) {
    if (view != null) {
      view.setBackgroundColor(color);
    }
    return this;
  }

  public AQuery image(Drawable drawable) {
    if (view instanceof ImageView) {
      ((ImageView) view).setImageDrawable(drawable);
    }
    return this;
  }

  public AQuery clicked(View.OnClickListener listener) {
    if (view != null) {
      view.setOnClickListener(listener);
    }
    return this;
  }

  public AQuery click() {
    if (view != null) {
      view.performClick();
    }
    return this;
  }

  public AQuery checked(boolean checked) {
    if (view instanceof Checkable) {
      ((Checkable) view).setChecked(checked);
    }
    return this;
  }

  public AQuery progress(int progress) {
    if (view instanceof ProgressBar) {
      ((ProgressBar) view).setProgress(progress);
    }
    return this;
  }

  public AQuery secondaryProgress(int progress) {
    if (view instanceof ProgressBar) {
      ((ProgressBar) view).setSecondaryProgress(progress);
    }
    return this;
  }

  /**
   * The height in dip.
   */
  public AQuery height(int height) {
    return height(height, true);
  }

  public AQuery height(int height, boolean dip) {
    if (view != null && view.getLayoutParams() != null) {
      ViewGroup.LayoutParams params = view.getLayoutParams();
      // Only positive heights are converted; 0 and the negative MATCH_PARENT (-1) and WRAP_CONTENT
      // (-2) pass through unchanged. At density 2.0, 48 dip becomes 96 pixels.
      params.height = dip && height > 0 ? Utility.dip2pixel(getContext(), height) : height;
      // The params are set again so the view asks for a new layout with the changed height.
      view.setLayoutParams(params);
    }
    return this;
  }

  public AQuery minHeight(int height, boolean dip) {
    if (view != null) {
      // Unlike height(), every value is converted when dip is true, with no check for negative
      // values.
      view.setMinimumHeight(dip ? Utility.dip2pixel(getContext(), height) : height);
    }
    return this;
  }

  /**
   * Paddings in dip.
   */
  public AQuery padding(int left, int top, int right, int bottom) {
    if (view != null) {
      Context context = getContext();
      view.setPadding(Utility.dip2pixel(context, left), Utility.dip2pixel(context, top),
          Utility.dip2pixel(context, right), Utility.dip2pixel(context, bottom));
    }
    return this;
  }

  public AQuery marginPixel(int left, int top, int right, int bottom) {
    // Only MarginLayoutParams carry margins; other params, or none yet, leave the view as it is.
    if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      params.setMargins(left, top, right, bottom);
      view.setLayoutParams(params);
    }
    return this;
  }

  public AQuery layoutParams(ViewGroup.LayoutParams params) {
    if (view != null) {
      view.setLayoutParams(params);
    }
    return this;
  }

  /**
   * Adds the child to the root (a ViewGroup) at the index and picks the child for the calls that
   * follow.
   */
  public AQuery add(View child, int index) {
    // If the root is not a ViewGroup, nothing is added and the current view stays as it was.
    if (root instanceof ViewGroup) {
      ((ViewGroup) root).addView(child, index);
      view = child;
    }
    return this;
  }

  public static class Utility {

    private Utility() {}

    public static int dip2pixel(Context context, float dip) {
      // The dip value is scaled by the display density and rounded to the nearest pixel: 1 dip at
      // density 1.5 is 1.5, which rounds to 2.
      return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
          context.getResources().getDisplayMetrics()));
    }
  }
}
