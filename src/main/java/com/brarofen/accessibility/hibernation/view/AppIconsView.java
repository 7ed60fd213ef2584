/*
 * Animates two small views that drift up and fade in a repeating loop, and feeds app icons one at
 * a time through a rotating stack of four child views. addAppIcon starts runIconAnim at once when
 * idle, or queues the request. Each icon run ends by recycling the oldest view to the front and
 * firing onFinish. After 400 ms it fires onNext, and after another 400 ms it polls the queue.
 * isAppAnimRunning and isSleepAnimRunning prevent overlapping runs. Both loops stop once the view
 * has no window token and are restarted from onAttachedToWindow, which relies on the list and
 * queue built in onFinishInflate.
 */
package com.brarofen.accessibility.hibernation.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.brarofen.ripple_framework.accessibility.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AppIconsView extends FrameLayout {

  private int width;
  private int height;

  private View bigZ;
  private View smallZ;
  private int bigZRange;
  private int smallZRange;

  /**
   * Index 0 slides up with the new icon, 1 and 2 rotate, and 3 fades out; bringLastViewToFront
   * rotates this order after each run.
   */
  private List<View> iconViewList;
  /**
   * FIFO of icon requests that arrive while a run is active, drained one per cycle.
   */
  private Queue<IconAnim> pendingIcons;

  private boolean isAppAnimRunning = false;
  private boolean isSleepAnimRunning = false;

  public AppIconsView(Context context) {
    super(context);
  }

  public AppIconsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    bigZ = findViewById(R.id.z_big);
    smallZ = findViewById(R.id.z_small);

    iconViewList = new ArrayList<View>();
    iconViewList.add(findViewById(R.id.icon_0));
    iconViewList.add(findViewById(R.id.icon_1));
    iconViewList.add(findViewById(R.id.icon_2));
    iconViewList.add(findViewById(R.id.icon_3));

    // set start position
    ViewHelper.setAlpha(bigZ, 0f);
    ViewHelper.setAlpha(smallZ, 0f);

    bigZRange = getResources().getDimensionPixelSize(R.dimen.sleeping_big_z_moving_range);
    smallZRange = getResources().getDimensionPixelSize(R.dimen.sleeping_small_z_moving_range);

    pendingIcons = new LinkedList<AppIconsView.IconAnim>();
  }


  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Width is zero until measured, and createSleepingAnim bakes width into its translationX
    // values, so the loop waits for a measurement.
    if (width > 0) {
      runSleepingViewAnim();
    }
    // Resumes queued icons whose chain stopped, and cleared the flag, while the view was detached.
    if (!isAppAnimRunning && pendingIcons != null && !pendingIcons.isEmpty()) {
      isAppAnimRunning = true;
      runIconAnim(pendingIcons.poll());
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // set translation thresholds
    width = getMeasuredWidth();
    height = getMeasuredHeight();

    for (View iconView : iconViewList) {
      ViewHelper.setPivotX(iconView, iconView.getMeasuredWidth() / 2);
      // The rotation pivot sits at twice the container's height, far below the icons, so the ±10
      // degree rotations swing them sideways in an arc.
      ViewHelper.setPivotY(iconView, height * 2);
    }

    // onMeasure can run repeatedly; isSleepAnimRunning keeps this from starting a second loop.
    if (width > 0) {
      runSleepingViewAnim();
    }
  }

  /**
   * 展示面板上Z的动画
   */
  private void runSleepingViewAnim() {
    if (!isSleepAnimRunning) {
      isSleepAnimRunning = true;

      Animator bigZAnim = createSleepingAnim(bigZ, bigZRange, 0);
      // Each view moves and fades in for 400 ms, waits 400 ms, then fades out for 400 ms. The
      // small one starts 400 ms later, so the set ends at 1600 ms before the 1000 ms pause.
      Animator smallZAnim = createSleepingAnim(smallZ, smallZRange, 400);

      final AnimatorSet zAnimSet = new AnimatorSet();
      zAnimSet.playTogether(bigZAnim, smallZAnim);
      zAnimSet.addListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {}

        @Override
        public void onAnimationEnd(Animator animation) {
          // The loop restarts itself 1000 ms after each end. It stops when the view is no longer
          // attached and is started again on attach.
          postDelayed(new Runnable() {
            @Override
            public void run() {
              // No window token means the view is detached; clearing the flag lets
              // onAttachedToWindow restart the loop.
              if (getWindowToken() == null) {
                isSleepAnimRunning = false;
                return;
              }
              // Restarting reuses animators built with the width at creation, so later size
              // changes do not move the path.
              zAnimSet.start();
            }
          }, 1000);
        }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
      });

      zAnimSet.start();
    }
  }

  public interface IconAnimCallback {
    public void onStart();
    public void onNext();
    public void onFinish();
  }

  private class IconAnim {
    private Drawable icon;
    private IconAnimCallback callback;

    public IconAnim(Drawable icon, IconAnimCallback callback) {
      this.icon = icon;
      this.callback = callback;
    }
  }

  public void addAppIcon(Drawable icon, IconAnimCallback callback) {
    // The flag is the only gate, so at most one icon run is active and later calls queue.
    if (!isAppAnimRunning) {
      isAppAnimRunning = true;
      runIconAnim(new IconAnim(icon, callback));
    } else {
      pendingIcons.add(new IconAnim(icon, callback));
    }
  }

  /**
   * icon 逐个弹出的动画，每个进入时会绑定图标
   */
  private void runIconAnim(final IconAnim anim) {
    // reset anim view
    iconViewList.get(0).setBackgroundDrawable(anim.icon);

    // Built after the icon is bound, from the current list order.
    Animator iconAnim = createIconsAnim();
    iconAnim.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {
        if (anim.callback != null) {
          anim.callback.onStart();
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Resets the faded view to opaque, unrotated and empty, and moves it to index 0 before the
        // callbacks and the next run.
        bringLastViewToFront();

        if (anim.callback != null) {
          anim.callback.onFinish();
        }

        // The next icon starts 800 ms after this one's 400 ms animation, so each icon cycle takes
        // about 1200 ms.
        postDelayed(new Runnable() {
          @Override
          public void run() {
            if (getWindowToken() == null) {
              isAppAnimRunning = false;
              return;
            }
            if (anim.callback != null) {
              anim.callback.onNext();
            }

            postDelayed(new Runnable() {
              @Override
              public void run() {
                if (getWindowToken() == null) {
                  isAppAnimRunning = false;
                  return;
                }
                if (pendingIcons != null && !pendingIcons.isEmpty()) {
                  runIconAnim(pendingIcons.poll());
                } else {
                  isAppAnimRunning = false;
                }
              }
            }, 400);
          }
        }, 400);
      }

      @Override
      public void onAnimationCancel(Animator animation) {}

      @Override
      public void onAnimationRepeat(Animator animation) {}
    });

    iconAnim.start();
  }

  /**
   * 每次动画结束后，将列表中最后的容器移到最上层，并放回列表首位
   */
  private void bringLastViewToFront() {
    // Index 3 is the view that just faded out. Removing and re-adding it puts it on top of the
    // drawing order. For example, [A,B,C,D] becomes [D,A,B,C], and over four runs each view slides
    // in, tilts left, tilts right and fades. Its translationY is left as is, because the next run
    // starts it at height.
    View lastView = iconViewList.remove(3);
    lastView.setBackgroundDrawable(null);

    removeView(lastView);
    addView(lastView);

    ViewHelper.setAlpha(lastView, 1f);
    ViewHelper.setRotation(lastView, 0f);
    iconViewList.add(0, lastView);
  }

  private Animator createSleepingAnim(View zView, int range, long delay) {
    // Both views start at bigZRange on Y, each rising by its own range. For example, width 200,
    // range 30 and bigZRange 40 give X 100→130 and Y 40→10.
    ObjectAnimator bigZTransXAnim =
        ObjectAnimator.ofFloat(zView, "translationX", width / 2, width / 2 + range);
    ObjectAnimator bigZTransYANim =
        ObjectAnimator.ofFloat(zView, "translationY", bigZRange, bigZRange - range);
    ObjectAnimator bigZAlphaAnim = ObjectAnimator.ofFloat(zView, "alpha", 0f, 1f);

    AnimatorSet bigZTransAnim = new AnimatorSet();
    bigZTransAnim.playTogether(bigZTransXAnim, bigZTransYANim, bigZAlphaAnim);
    bigZTransAnim.setDuration(400);

    // The start delay keeps the view visible at its end point for 400 ms before it fades.
    ObjectAnimator bigZGoneAnim = ObjectAnimator.ofFloat(zView, "alpha", 1f, 0f).setDuration(400);
    bigZGoneAnim.setStartDelay(400);

    AnimatorSet zAnim = new AnimatorSet();
    zAnim.playSequentially(bigZTransAnim, bigZGoneAnim);
    zAnim.setStartDelay(delay);

    return zAnim;
  }

  private Animator createIconsAnim() {
    // The new icon rises from the container's height down to its laid-out position.
    ObjectAnimator iconUpAnim =
        ObjectAnimator.ofFloat(iconViewList.get(0), "translationY", height, 0f).setDuration(400);

    ObjectAnimator iconLeftAnim =
        ObjectAnimator.ofFloat(iconViewList.get(1), "rotation", 0.0f, -10.0f).setDuration(400);

    ObjectAnimator iconRightAnim =
        ObjectAnimator.ofFloat(iconViewList.get(2), "rotation", -10.0f, 10.0f).setDuration(400);

    ObjectAnimator iconGoneAnim =
        ObjectAnimator.ofFloat(iconViewList.get(3), "alpha", 1f, 0f).setDuration(400);

    AnimatorSet iconsAnim = new AnimatorSet();
    // All four play together, each with its own 400 ms duration.
    iconsAnim.playTogether(iconUpAnim, iconLeftAnim, iconRightAnim, iconGoneAnim);

    return iconsAnim;
  }

}
