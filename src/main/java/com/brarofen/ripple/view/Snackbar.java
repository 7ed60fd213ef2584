/*
 * Shows a message bar at the bottom of a target view, with an optional action, that slides in and
 * is later removed by a timer or a manual dismiss. The static show first dismisses any snackbar
 * already under the target. It then adds this one to the target if the target is a FrameLayout or
 * RelativeLayout. Otherwise it wraps the target in a tagged FrameLayout placed at the target's old
 * index. Each shown snackbar takes the same id, which is how findSnackbar locates it. The showing
 * flag gates the action click, dismiss and the posted removal. After the slide-in, a delayed
 * dismiss is posted unless the duration is indefinite; dismiss plays the slide-out and the view is
 * detached after it.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarofen.R;

/**
 * Lightweight feedback message shown at the bottom of a target view. Only one snackbar is
 * shown per target at a time, and it can contain an optional action.
 */
public class Snackbar extends RelativeLayout {

  public interface ActionClickListener {
    public void onActionClick(Snackbar snackbar);
  }

  /**
   * Durations in milliseconds for postDelayed; LENGTH_INDEFINITE's -1 never reaches the timer
   * because shouldStartTimer rejects it.
   */
  public enum SnackbarDuration {

    LENGTH_SHORT(2000),
    LENGTH_LONG(3500),
    LENGTH_INDEFINITE(-1);

    private int duration;

    SnackbarDuration(int duration) {
      this.duration = duration;
    }

    public int getDuration() {
      return duration;
    }
  }

  private TextView tipView;
  private TextView actionView;
  /**
   * Pixel height from the snackbar_height dimension, used as the bar height in both addToContainer
   * overloads.
   */
  private int height;
  /**
   * Set in show and cleared by dismiss or finish; the action listener and the posted removal read
   * it to tell whether the bar is currently meant to be visible.
   */
  private boolean showing;

  /**
   * Kept as one instance so dismiss can cancel the pending timer with removeCallbacks.
   */
  private Runnable dismissRunnable = new Runnable() {
    @Override
    public void run() {
      dismiss();
    }
  };

  public Snackbar(Context context) {
    super(context);
    init(context);
  }

  public Snackbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public Snackbar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public static void show(View target, Snackbar snackbar, SnackbarDuration duration) {
    // Dismissing first lets the new snackbar replace the current one; the old one slides out while
    // the new one slides in.
    dismiss(target);
    snackbar.show(target, duration);
  }

  public static boolean isShowing(View target) {
    Snackbar current = findSnackbar(target);
    return current != null && current.showing;
  }

  public static void dismiss(View target) {
    Snackbar current = findSnackbar(target);
    if (current != null) {
      current.dismiss();
    }
  }

  public static Snackbar findSnackbar(View target) {
    // Looks up the id that show gives each snackbar, searching the container and its subtree;
    // findViewById returns null when none is attached there.
    return (Snackbar) findSnackbarContainer(target).findViewById(R.id.snackbar);
  }

  private static View findSnackbarContainer(View target) {
    // show tags the wrapper FrameLayout it creates, so when the target's parent has that tag the
    // search starts from the wrapper, which holds the snackbar beside the target.
    View parent = (View) target.getParent();
    if (parent == null || parent.getTag(R.id.is_snackbar_container) == null) {
      parent = target;
    }
    return parent;
  }

  private void init(Context context) {
    // Attaching the inflated layout to this view makes the tip and action views children that
    // findViewById can reach.
    LayoutInflater.from(context).inflate(R.layout.rip_snackbar, this, true);
    tipView = (TextView) findViewById(R.id.tip);
    actionView = (TextView) findViewById(R.id.action);
    height = context.getResources().getDimensionPixelSize(R.dimen.snackbar_height);
    showing = false;
    // this flag prevent click event through snackbar to the views underneath it.
    setClickable(true);
  }

  /***************************
   * Setting Methods
   **************************/

  public boolean isShowing() {
    return showing;
  }

  public void setActionIcon(int drawableId) {
    actionView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
  }

  public void setActionText(CharSequence text) {
    actionView.setText(text);
  }

  public void setTipText(CharSequence text) {
    tipView.setText(text);
  }

  public void setActionText(int textId) {
    actionView.setText(textId);
  }

  public void setTipText(int textId) {
    tipView.setText(textId);
  }

  public void setBackground(int resId) {
    setBackgroundResource(resId);
  }

  public CharSequence getActionText() {
    return actionView.getText();
  }

  public CharSequence getTipText() {
    return tipView.getText();
  }

  public void setAction(ActionClickListener actionClickListener) {
    actionView.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Taps after dismiss are ignored, even while the bar is still sliding out.
        if (showing) {
          actionClickListener.onActionClick(Snackbar.this);
        }
      }
    });
  }

  /***************************
   * Life Cycle Methods
   **************************/

  void show(View target, SnackbarDuration duration) {
    // A second show while already shown is ignored; it does not restart the timer or the
    // animation.
    if (showing) {
      return;
    }
    // Still sliding out from an earlier showing: taken off its container before it is added again.
    if (getParent() != null) {
      finish();
    }

    showing = true;
    actionView.setEnabled(true);
    // This id is what findSnackbar looks up.
    setId(R.id.snackbar);

    if (target instanceof FrameLayout) {
      addToContainer((FrameLayout) target);
    } else if (target instanceof RelativeLayout) {
      addToContainer((RelativeLayout) target);
    } else {
      // On this path the target must already be attached to a ViewGroup parent.
      ViewGroup parent = (ViewGroup) target.getParent();
      // A target wrapped on an earlier show reuses its wrapper instead of being nested again.
      if (parent.getTag(R.id.is_snackbar_container) != null) {
        addToContainer((FrameLayout) parent);
      } else {
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        int targetIndex = parent.indexOfChild(target);

        // The target has to leave its parent before it can join the wrapper; reinserting the
        // wrapper at targetIndex with the target's own params keeps it in the same place and size.
        parent.removeView(target);

        FrameLayout newTarget = new FrameLayout(target.getContext());
        newTarget.setTag(R.id.is_snackbar_container, true);
        parent.addView(newTarget, targetIndex, targetParams);

        // The target fills the wrapper, so the bar laid out at the bottom overlays the target's
        // lower edge.
        newTarget.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        addToContainer(newTarget);
      }
    }

    // Moves the bar to the end of the drawing order so it sits on top of the target.
    bringToFront();
    playInAnim(duration);
  }

  public void dismiss() {
    if (!showing) {
      return;
    }

    showing = false;
    actionView.setEnabled(false);
    // Cancelling the timer stops a timer left from this showing from dismissing a later showing.
    removeCallbacks(dismissRunnable);
    playOutAnim();
  }

  private void addToContainer(FrameLayout target) {
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    params.gravity = Gravity.BOTTOM;
    target.addView(this, params);
  }

  private void addToContainer(RelativeLayout target) {
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    // A non-zero value turns the rule on.
    params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
    target.addView(this, params);
  }

  private void playOutAnim() {
    Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.sb__bottom_out);
    slideOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        // Removal is posted so the parent is not changed while it is still finishing the animation
        // pass; a snackbar shown again by then stays.
        post(new Runnable() {
          @Override
          public void run() {
            if (!showing) {
              finish();
            }
          }
        });
      }

      @Override
      public void onAnimationRepeat(Animation animation) {}
    });

    startAnimation(slideOut);
  }

  private void playInAnim(final SnackbarDuration duration) {
    Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.sb__bottom_in);
    slideIn.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        post(new Runnable() {
          @Override
          public void run() {
            // The timer starts only after the slide-in ends, so for LENGTH_SHORT dismiss runs 2000
            // ms after the bar is fully in.
            if (shouldStartTimer(duration)) {
              startTimer(duration);
            }
          }
        });
      }

      @Override
      public void onAnimationRepeat(Animation animation) {}
    });
    startAnimation(slideIn);
  }

  private void startTimer(SnackbarDuration duration) {
    postDelayed(dismissRunnable, duration.getDuration());
  }

  private void finish() {
    // Stops any slide still running before the view is detached.
    clearAnimation();
    ViewGroup parent = (ViewGroup) getParent();
    if (parent != null) {
      parent.removeView(this);
    }
    // Also clears showing when show calls finish on a bar that is still attached.
    showing = false;
  }

  private boolean shouldStartTimer(SnackbarDuration duration) {
    return !isIndefiniteDuration(duration);
  }

  private boolean isIndefiniteDuration(SnackbarDuration duration) {
    return duration == SnackbarDuration.LENGTH_INDEFINITE;
  }
}
