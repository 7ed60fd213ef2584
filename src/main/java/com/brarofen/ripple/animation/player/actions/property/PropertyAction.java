/*
 * Records a view, a duration, an optional interpolator and an optional starting alpha and
 * translationY, all set through the Builder. init puts the view in that starting state, and
 * animate runs a ViewPropertyAnimator back to alpha 1 and translation 0. Both steps touch only the
 * properties that were set.
 */
package com.brarofen.ripple.animation.player.actions.property;

import android.view.View;
import android.view.animation.Interpolator;

import com.brarofen.ripple.animation.player.actions.Action;

/**
 * Brings a view in from the state it is built with (alpha, translation) to how the layout shows it.
 */
public class PropertyAction implements Action {

  private final View view;
  private final Interpolator interpolator;
  private final long duration;
  /**
   * Null when the builder never set it; a null property is neither set by init nor animated.
   */
  private final Float alpha;
  private final Float translationY;

  private PropertyAction(Builder builder) {
    view = builder.view;
    interpolator = builder.interpolator;
    duration = builder.duration;
    alpha = builder.alpha;
    translationY = builder.translationY;
  }

  public static Builder newPropertyAction(View view) {
    return new Builder(view);
  }

  public View getView() {
    return view;
  }

  public long getDuration() {
    return duration;
  }

  @Override
  public void init(View view) {
    if (alpha != null) {
      view.setAlpha(alpha);
    }
    if (translationY != null) {
      view.setTranslationY(translationY);
    }
  }

  @Override
  public void animate(View view) {
    // For example, with alpha(0f), translationY(40f) and duration(300), init sets alpha 0 and
    // moves the view 40 pixels down, and this animates them to 1 and 0 over 300 ms.
    android.view.ViewPropertyAnimator animator = view.animate().setDuration(duration);
    if (interpolator != null) {
      animator.setInterpolator(interpolator);
    }
    if (alpha != null) {
      animator.alpha(1f);
    }
    if (translationY != null) {
      animator.translationY(0f);
    }
    animator.start();
  }

  public static class Builder {
    private final View view;
    private Interpolator interpolator;
    /**
     * Stays 0 when duration is never called.
     */
    private long duration;
    private Float alpha;
    private Float translationY;

    private Builder(View view) {
      this.view = view;
    }

    public Builder interpolator(Interpolator interpolator) {
      this.interpolator = interpolator;
      return this;
    }

    public Builder duration(long duration) {
      this.duration = duration;
      return this;
    }

    /** The alpha the view starts from. */
    public Builder alpha(float alpha) {
      this.alpha = alpha;
      return this;
    }

    /** How far below its place the view starts. */
    public Builder translationY(float translationY) {
      this.translationY = translationY;
      return this;
    }

    /**
     * Each build makes a new action from the builder's values at that moment.
     */
    public PropertyAction build() {
      return new PropertyAction(this);
    }
  }
}
