/*
 * Wires a ValueAnimator to a Render callback. Each frame passes the animated value with finalValue
 * false, and the end of the animation passes percent 1 with finalValue true.
 */
package com.brarofen.ripple.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class PercentAnimatorHelper {

  private PercentAnimatorHelper() {
  }

  public static void setRender(ValueAnimator animator, final Render render) {

    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires the animator to produce Float values, for example one built with
        // ofFloat.
        render.render((Float) animation.getAnimatedValue(), false);
      }
    });

    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // onAnimationEnd also runs after a cancel, so the final value 1 is still applied when the
        // animation is cut short.
        render.render(1, true);
      }
    });
  }

  public static interface Render {

    /**
     * @param percent
     * @param finalValue
     *          是否需要应用最终值
     */
    public void render(float percent, boolean finalValue);
  }
}
