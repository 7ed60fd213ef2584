/*
 * Shows one tip bubble inside a root ViewGroup, placed against a target view's on-screen bounds,
 * and removes it when touched. showTips reads the target's global visible rect and shifts it up by
 * systemBarHeight. showTipsView then swaps any existing tips container for a newly inflated one,
 * and layoutTips sets the bubble's margins so its anchor arrow lines up with the target's center.
 * dismissTipsView finds the container by id and removes it, either at once or after a fade.
 * Because showTipsView uses root directly, showTips must run before clear().
 */
package com.brarofen.ripple.animation;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.view.TipsMask;
import com.brarofen.ripple_framework.util.DisplayUtil;

public class TipsHelper {

  /**
   * Each value carries a Gravity flag that showTips ORs with TOP (arrow layout) or BOTTOM
   * (arrowless layout).
   */
  public static enum Direction {
    LEFT(Gravity.LEFT), RIGHT(Gravity.RIGHT), Center(Gravity.CENTER), Bottom(Gravity.BOTTOM);

    int gravity;

    Direction(int gravity) {
      this.gravity = gravity;
    }
  }

  public static interface OnTipsTouchListener {

    public boolean onTouch(View v, MotionEvent event);
  }

  /**
   * Set by the most recent showTips; when non-null it receives every touch on the bubble.
   */
  private OnTipsTouchListener     listener;
  private ViewGroup root;
  /**
   * Offset of root from its parent's top, read once here; layoutTips subtracts it from the top
   * margin and adds it to the bottom margin to map window coordinates into root.
   */
  private final int               barHeight;
  /**
   * Zero when aboveApiLevel(KITKAT) is true, else the status bar height; subtracted from the
   * target rect's y coordinates.
   */
  public final int                systemBarHeight;
  /**
   * The bubble most recently inflated by layoutTips; dismissTipsView fades or detaches it.
   */
  View tipsView;
  /**
   * A new Rect on every showTips; it stays empty when the target view is null.
   */
  public Rect touchArea;

  public TipsHelper(ViewGroup root) {
    this.root = root;
    barHeight = root.getTop();

    systemBarHeight =
        SystemUtil.aboveApiLevel(Build.VERSION_CODES.KITKAT) ? 0 : DisplayUtil.getStatusBarHeight(root.getContext());

  }

  /**
   * After this, dismissTipsView returns without doing anything.
   */
  public void clear() {
    root = null;
  }

  /**
   * Draws the arrow for every direction except Center.
   */
  public void showTips(View view,
      String text,
      Direction direction,
      OnTipsTouchListener listener) {
    showTips(view, text, direction, listener, direction != Direction.Center);
  }

  public void showTips(View view,
      String text,
      Direction direction,
      OnTipsTouchListener listener, boolean arrow) {
    // The listener is replaced even when view is null and nothing is shown.
    this.listener = listener;
    touchArea = new Rect();
    if (view != null) {
      view.getGlobalVisibleRect(touchArea);
      // Moves the global rect into the same vertical frame as the root's contents.
      touchArea.offset(0, -systemBarHeight);
      if (arrow) {
        showTipsView(R.layout.rip_tips, touchArea, text, Gravity.TOP | direction.gravity);
      } else {
        showTipsView(R.layout.rip_tips_content, touchArea, text,
            Gravity.BOTTOM | direction.gravity);
      }
    }
  }

  /**
   * Only the first container found by id is removed, so a repeated showTips replaces the previous
   * tip instead of stacking.
   */
  private void showTipsView(int tipsResId, final Rect rect, String text, int gravity) {
    FrameLayout containerOld =
        (FrameLayout) root.findViewById(R.id.onboard_tips_container);
    if (containerOld != null) {
      root.removeView(containerOld);
    }
    final FrameLayout containerNew =
        (FrameLayout) ViewUtils.inflate(root, R.layout.rip_tips_container);

    TipsMask tipsMask = (TipsMask) containerNew.findViewById(R.id.mask);
    tipsMask.setMask(null);

    // The bubble is laid out inside the detached container before the container joins root.
    layoutTips(tipsResId, rect, text, gravity, containerNew);
    root.addView(containerNew);
  }

  private void layoutTips(int tipsResId, final Rect rect, String text, int gravity,
      final FrameLayout container) {
    tipsView = ViewUtils.inflate(container, tipsResId);
    tipsView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // With a listener, every event dismisses the tip with a fade and then goes to the
        // listener, whose result is returned. Without one, only ACTION_UP dismisses, and the event
        // is still consumed.
        boolean result = true;
        if (listener != null) {
          dismissTipsView(true, true);
          result = listener.onTouch(v, event);
        } else {
          if (event.getAction() == MotionEvent.ACTION_UP) {
            dismissTipsView(true, true);
          }
        }
        return result;
      }
    });

    View anchor = tipsView.findViewById(R.id.anchor);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tipsView.getLayoutParams();
    // Layouts without an anchor view are centered horizontally using only the caller's gravity.
    if (anchor == null) {
      lp.gravity = gravity | Gravity.CENTER_HORIZONTAL;
    } else {

      // The cast requires the anchor's parent to be a LinearLayout.
      LinearLayout.LayoutParams alp = (android.widget.LinearLayout.LayoutParams) anchor
          .getLayoutParams();

      int anchorHeight = alp.height;
      int anchorWidth = alp.width;
      int anchorMargin = alp.leftMargin;
      int gr = 0;
      // Right-aligned: the anchor's margin moves to its right side. The bubble's right margin puts
      // the anchor center at rect.centerX, e.g. root width 1080, centerX 900, margin 20, width 30
      // gives 1080-900-20-15 = 145.
      if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
          == Gravity.RIGHT) {
        alp.leftMargin = 0;
        alp.rightMargin = anchorMargin;
        alp.gravity = Gravity.RIGHT;
        anchor.setLayoutParams(alp);
        lp.rightMargin =
            root.getMeasuredWidth() - rect.centerX() - anchorMargin - anchorWidth / 2;
        gr |= Gravity.RIGHT;
      } else {
        // Example: centerX 200, margin 20, anchor width 30 gives leftMargin 165, so the anchor
        // center falls at 165+20+15 = 200.
        lp.leftMargin = rect.centerX() - anchorMargin - anchorWidth / 2;
        gr |= Gravity.LEFT;
      }

      if ((gravity & Gravity.VERTICAL_GRAVITY_MASK)
          == Gravity.BOTTOM) {
        // Example: root height 1800, centerY 1000, anchor bottom margin 0, height 20, barHeight 0
        // gives 1800-1000-0-10 = 790. This needs root already measured.
        lp.bottomMargin =
            root.getMeasuredHeight() - rect.centerY() - alp.bottomMargin - anchorHeight / 2
                + barHeight;
        gr |= Gravity.BOTTOM;
      } else {
        // Places the bubble just below the target, e.g. rect.bottom 400, anchor top margin 10,
        // barHeight 50 gives topMargin 340.
        lp.topMargin = rect.bottom - alp.topMargin - barHeight;
        gr |= Gravity.TOP;
      }
      lp.gravity = gr;
    }
    tipsView.setLayoutParams(lp);

    container.addView(tipsView);

    // Every tips layout must contain a TextView with id title.
    TextView title = (TextView) tipsView.findViewById(R.id.title);
    title.setText(text);
  }

  /**
   * With anim false the container is removed at once, whatever remove says. With anim true, remove
   * chooses whether the whole container or only the bubble fades out and is detached.
   */
  public void dismissTipsView(boolean anim, final boolean remove) {
    if (root != null) {
      final View container = root.findViewById(R.id.onboard_tips_container);
      if (container == null) {
        return;
      }
      if (container.getParent() == null) {
        return;
      }

      if (!anim) {
        ((ViewGroup) container.getParent()).removeView(container);
      } else {

        Animation animation =
            AnimationUtils.loadAnimation(root
                .getContext(), android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(Animation animation) {
            // Disabled while fading so it no longer reacts as an enabled view.
            container.setEnabled(false);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // Re-checks attachment because another dismiss may already have detached the views
            // before the fade ends.
            if (container != null
                && container.getParent() != null
                && tipsView != null
                && tipsView.getParent() != null) {
              if (remove) {
                ((ViewGroup) container.getParent())
                    .removeView(container);
              } else {
                ((ViewGroup) tipsView.getParent())
                    .removeView(tipsView);
              }
            }
          }
        });

        if (remove) {
          container.startAnimation(animation);
        } else {
          tipsView.startAnimation(animation);
        }
      }
    }
  }

}
