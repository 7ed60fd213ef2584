/*
 * Lets a vertical drag slide a header and body up together until the header is hidden (folded) and
 * back down (normal). The intercept step decides once per gesture whether this container takes the
 * drag. It takes upward drags in the normal state, and downward drags in the folded state when the
 * body cannot scroll up any further. The touch step then moves both children by translation,
 * clamped to the header height. On release it either animates to the other state, when the drag
 * passed the slide threshold, or snaps back. offset holds the current translation, 0 when normal
 * and minus the header height when folded. setState is the only place that changes state and
 * notifies the listener.
 */
package com.brarofen.ripple.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.brarofen.R;
import com.brarofen.base.log.Log;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.util.DisplayUtil;

@TargetApi(14)
public class StickyContainer extends LinearLayout {

  /**
   * Called with STATE_NORMAL or STATE_FOLDED after setState changes the state; it is not called
   * when the state stays the same.
   */
  public static interface StateChangeListener {
    public void onState(int state);
  }

  private static final String TAG = "StickyContainer";

  public static final int STATE_NORMAL = 0;
  public static final int STATE_FOLDED = 1;

  /**
   * Per-gesture decision, reset to unknown on each down event and fixed once the touch moves past
   * the slop.
   */
  private static final int INTERCEPT_UNKNOWN = 0;
  private static final int INTERCEPT_YES = 1;
  private static final int INTERCEPT_NO = 2;

  private View header;
  private View body;

  /**
   * Copy of the down event taken with obtain, whose raw coordinates are the origin for every move
   * in the gesture; it is recycled before being replaced or cleared.
   */
  private MotionEvent mDownEvent;
  /**
   * Computed once when the class loads, from the application instance; the default threshold is 50
   * dp in pixels.
   */
  private static float TOUCH_SLOP = ViewConfiguration.get(RippleApplication.getInstance())
      .getScaledTouchSlop();
  private static float DEFAULT_SLIDE_THRESHOLD = DisplayUtil.dpToPx(RippleApplication.getInstance(),
      50);
  /**
   * Milliseconds for a slide across the full header height; a shorter slide gets a proportional
   * share.
   */
  private static float MAX_SLIDE_TIMEOUT = 300f;

  private int eventInterceptResult = INTERCEPT_UNKNOWN;
  private int state = STATE_NORMAL;

  /**
   * Current translation of header and body in pixels, from minus the header height up to 0.
   */
  private float offset = 0;
  private float slideThreshold = DEFAULT_SLIDE_THRESHOLD;

  private float yDiff;

  private StateChangeListener stateChangeListener;

  public StickyContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public StickyContainer(Context context) {
    super(context);
    init(context, null);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StickyContainer, 0, 0);
    // Index 0 is the first attribute of the StickyContainer styleable; a layout that leaves it out
    // keeps the 50 dp default.
    slideThreshold = typedArray.getDimension(0, DEFAULT_SLIDE_THRESHOLD);
    typedArray.recycle();
  }

  @Override
  protected void onFinishInflate() {
    if (getChildCount() != 2) {
      Log.e(TAG, "StickContainer only use the first two children.");
    }
    // Children past the second are left in place and never moved by this container.
    header = getChildAt(0);
    body = getChildAt(1);
    // Posted so it runs after layout, when getHeight returns the container's real height.
    post(new Runnable() {
      @Override
      public void run() {
        LayoutParams param = (LayoutParams) body.getLayoutParams();
        // Making the body as tall as the container means that once the header slides off, the body
        // still reaches the container's bottom edge.
        param.height = getHeight();
        body.setLayoutParams(param);
      }
    });
  }

  public int getState() {
    return state;
  }

  public void setStateChangeListener(StickyContainer.StateChangeListener stateChangeListener) {
    this.stateChangeListener = stateChangeListener;
  }

  /**
   * Jumps straight to folded with no animation.
   */
  public void fold() {
    setState(STATE_FOLDED);
  }

  public void scrollToNormal() {
    final ValueAnimator animation = ValueAnimator.ofFloat(0, 1);
    // Duration scales with the distance left: with a 200 px header and offset -100, the slide
    // takes 300 * 100 / 200 = 150 ms.
    animation
        .setDuration((long) (MAX_SLIDE_TIMEOUT * (-offset) / header.getHeight()));
    animation.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        setState(STATE_NORMAL);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });

    animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float cVal = (Float) animation.getAnimatedValue();
        // Moves from offset toward 0 as cVal goes from 0 to 1; the offset field itself is reset
        // only by setState in onAnimationEnd.
        ViewCompat.setTranslationY(header, offset + (-offset) * cVal);
        ViewCompat.setTranslationY(body, offset + (-offset) * cVal);
      }
    });
    animation.start();
  }

  public void scrollToFolded() {
    final ValueAnimator animation = ValueAnimator.ofFloat(0, 1);
    // The distance left is offset + header height: from offset -40 with a 200 px header, the slide
    // takes 300 * 160 / 200 = 240 ms.
    animation.setDuration((long) (MAX_SLIDE_TIMEOUT * (offset + header.getHeight()) / header.getHeight()));
    animation.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        setState(STATE_FOLDED);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float cVal = (Float) animation.getAnimatedValue();
        // Moves from offset toward minus the header height.
        ViewCompat.setTranslationY(header, offset + (-header.getHeight() - offset) * cVal);
        ViewCompat.setTranslationY(body, offset + (-header.getHeight() - offset) * cVal);
      }
    });
    animation.start();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // A disabled container never intercepts, so its children get every touch.
    if (!isEnabled()) {
      return false;
    }

    boolean intercept = false;
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (mDownEvent != null) {
          mDownEvent.recycle();
        }
        mDownEvent = MotionEvent.obtain(ev);
        yDiff = 0;
        eventInterceptResult = INTERCEPT_UNKNOWN;
        break;
      case MotionEvent.ACTION_MOVE:
        // Once the gesture is refused, the rest of it goes to the children without being checked
        // again.
        if (eventInterceptResult == INTERCEPT_NO) {
          break;
        }
        if (mDownEvent != null) {
          float rawX = ev.getRawX();
          float rawY = ev.getRawY();
          float xDiff = rawX - mDownEvent.getRawX();
          float touchDiffY = rawY - mDownEvent.getRawY();

          // Nothing is decided while the finger stays within the slop on both axes; the first move
          // beyond it fixes the result for the gesture.
          if ((Math.abs(touchDiffY) > TOUCH_SLOP) || (Math.abs(xDiff) > TOUCH_SLOP)) {
            // A drag counts as vertical when it moved at least as far in Y as in X, so a tie
            // counts as vertical.
            intercept = Math.abs(touchDiffY) >= Math.abs(xDiff);
            yDiff = rawY - mDownEvent.getRawY();

            if (intercept) {
              if (yDiff > 0 && state == STATE_FOLDED) {
                // Pulling down while folded is taken only once the body can't scroll up, so the
                // body's own list first scrolls back to its top.
                if (!canBodyScroll()) {
                  intercept = true;
                } else {
                  intercept = false;
                }
              } else if (yDiff < 0 && state == STATE_NORMAL) {
                intercept = true;
              } else {
                intercept = false;
              }
            }

            eventInterceptResult = intercept ? INTERCEPT_YES : INTERCEPT_NO;
          }
        }
        break;
    }
    return intercept;
  }

  @Override
  public boolean canScrollVertically(int direction) {
    // For upward scrolling this reports false when normal and true when folded.
    if (direction >= 0) {
      return super.canScrollVertically(direction);
    }

    switch (state) {
      case STATE_NORMAL:
        return false;
      case STATE_FOLDED:
        return true;
    }
    return super.canScrollVertically(direction);
  }

  /**
   * Left empty, so a child cannot stop this container from intercepting, and the request is not
   * passed up to the parent either.
   */
  @Override
  public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean result = true;
    if (!isEnabled()) {
      result = false;
    } else {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Returning true on down keeps this view as the gesture's target when no child consumed
          // the down.
          return result;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          // Clearing the down copy makes later moves without a new down leave the translation
          // alone.
          if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
          }
          if (state == STATE_NORMAL) {
            // With a 100 px threshold, a drag to offset -120 folds and one to -80 snaps back to 0.
            if (Math.abs(offset) > slideThreshold) {
              scrollToFolded();
            } else {
              setState(STATE_NORMAL);
            }
          } else if (state == STATE_FOLDED) {
            // offset + header height is the distance moved down from folded: with a 200 px header,
            // offset -150 gives 50.
            if (Math.abs(offset + header.getHeight()) > slideThreshold) {
              scrollToNormal();
            } else {
              setState(STATE_FOLDED);
            }
          }
          break;

        case MotionEvent.ACTION_MOVE:
          if (mDownEvent != null) {
            float rawY = ev.getRawY();
            yDiff = rawY - mDownEvent.getRawY();
            setOffset(yDiff);
          }
          break;
      }
      // Reports the event as handled only when this gesture was intercepted.
      result = eventInterceptResult == INTERCEPT_YES;
    }
    return result;
  }

  private void setState(int state) {
    int preState = this.state;
    // This local shadows the field and holds the header height.
    float offset = header.getHeight();
    if (state == STATE_NORMAL) {
      ViewCompat.setTranslationY(header, 0);
      ViewCompat.setTranslationY(body, 0);
      this.offset = 0;
      this.state = STATE_NORMAL;
    } else if (state == STATE_FOLDED) {
      ViewCompat.setTranslationY(header, -offset);
      ViewCompat.setTranslationY(body, -offset);
      // Offset matches the folded translation; setOffset
      // rebuilds offset from yDiff on the next drag.
      this.offset = -offset;
      this.state = STATE_FOLDED;
    }
    if (stateChangeListener != null && preState != this.state) {
      stateChangeListener.onState(this.state);
    }
  }

  /**
   * yDiff is measured from the down point, so offset is rebuilt on each move instead of being
   * added up.
   */
  private void setOffset(float yDiff) {
    float maxOffset = header.getHeight();
    if (state == STATE_NORMAL) {
      // With a 200 px header in the normal state: yDiff -50 gives -50, -260 clamps to -200, and
      // +30 stays 0.
      if (yDiff > 0) {
        offset = 0;
      } else if (yDiff < -maxOffset) {
        offset = -maxOffset;
      } else {
        offset = yDiff;
      }
      ViewCompat.setTranslationY(header, offset);
      ViewCompat.setTranslationY(body, offset);
    } else if (state == STATE_FOLDED) {
      // With a 200 px header in the folded state: yDiff 50 gives -150, 250 gives 0, and -20 stays
      // -200.
      if (yDiff > maxOffset) {
        offset = 0;
      } else if (yDiff < 0) {
        offset = -maxOffset;
      } else {
        offset = -maxOffset + yDiff;
      }
      ViewCompat.setTranslationY(header, offset);
      ViewCompat.setTranslationY(body, offset);
    }
  }

  /**
   * has a hard-coded dependence on RecyclerView
   */
  private boolean canBodyScroll() {
    // Searches the whole body for the recycler_view id and falls back to the body itself; scroll
    // direction -1 asks whether the content can still move up.
    RecyclerView recyclerView = (RecyclerView) body.findViewById(R.id.recycler_view);
    if (recyclerView != null) {
      return ViewCompat.canScrollVertically(recyclerView, -1);
    } else {
      return ViewCompat.canScrollVertically(body, -1);
    }
  }
}
