package com.brarofen.ripple_framework.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a page that slides in over what lies below and can be swiped away: open() slides its
 * content in while the background view fades in, close() or a long enough swipe slides it out,
 * and a short swipe lets it spring back. The swipe goes down only, or up and down when the
 * direction is not limited; it works while the container is enabled.
 */
public class RippleSwipeBackContainer extends FrameLayout {

  private static final long ANIM_DURATION = 300;
  /** A swipe past this share of the height closes the page. */
  private static final float CLOSE_RATIO = 0.25f;

  public interface OnAnimListener {
    void onOpenAnimFinish();

    void onOutAnimFinish();

    void onReverseAnimFinish();

    void onHandleTouchStart();
  }

  public static class OnAnimListenerAdapter implements OnAnimListener {
    @Override
    public void onOpenAnimFinish() {
    }

    @Override
    public void onOutAnimFinish() {
    }

    @Override
    public void onReverseAnimFinish() {
    }

    @Override
    public void onHandleTouchStart() {
    }
  }

  private final int touchSlop;
  private View backgroundView;
  private OnAnimListener onAnimListener;
  private boolean limitDirection = true;

  private float downX;
  private float downY;
  private boolean dragging;
  private ValueAnimator animator;

  public RippleSwipeBackContainer(Context context) {
    this(context, null);
  }

  public RippleSwipeBackContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setBackgroundView(View backgroundView) {
    this.backgroundView = backgroundView;
  }

  public void setOnAnimListener(OnAnimListener onAnimListener) {
    this.onAnimListener = onAnimListener;
  }

  /**
   * True (the default): the page is swiped down only; false: up or down.
   */
  public void setLimitDirection(boolean limitDirection) {
    this.limitDirection = limitDirection;
  }

  /**
   * Slides the content in from the bottom.
   */
  public void open() {
    open(getTravel());
  }

  /**
   * Slides the content in from the given offset below its place.
   */
  public void open(int fromOffset) {
    animateTo(fromOffset, 0, new Runnable() {
      @Override
      public void run() {
        if (onAnimListener != null) {
          onAnimListener.onOpenAnimFinish();
        }
      }
    });
  }

  /**
   * Slides the content out, downwards, and fades the background out.
   */
  public void close() {
    View content = getContent();
    animateTo(content == null ? 0 : content.getTranslationY(), getTravel(), new Runnable() {
      @Override
      public void run() {
        if (onAnimListener != null) {
          onAnimListener.onOutAnimFinish();
        }
      }
    });
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!isEnabled() || getContent() == null) {
      return super.onInterceptTouchEvent(ev);
    }
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Only a mostly vertical move past the slop, and downwards when limited, starts a swipe.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
            && (dy > 0 || !limitDirection)) {
          startDrag();
          return true;
        }
        break;
      default:
        break;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!isEnabled() || getContent() == null) {
      return super.onTouchEvent(ev);
    }
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getX();
        downY = ev.getY();
        return true;
      case MotionEvent.ACTION_MOVE:
        if (!dragging) {
          startDrag();
        }
        float offset = ev.getY() - downY;
        if (limitDirection && offset < 0) {
          offset = 0;
        }
        setOffset(offset);
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          dragging = false;
          release();
        }
        return true;
      default:
        return true;
    }
  }

  private void startDrag() {
    dragging = true;
    if (animator != null) {
      animator.cancel();
    }
    if (onAnimListener != null) {
      onAnimListener.onHandleTouchStart();
    }
  }

  private void release() {
    final View content = getContent();
    float offset = content.getTranslationY();
    if (Math.abs(offset) > getTravel() * CLOSE_RATIO) {
      // Out in the direction it was swiped.
      animateTo(offset, offset > 0 ? getTravel() : -getTravel(), new Runnable() {
        @Override
        public void run() {
          if (onAnimListener != null) {
            onAnimListener.onOutAnimFinish();
          }
        }
      });
    } else {
      animateTo(offset, 0, new Runnable() {
        @Override
        public void run() {
          if (onAnimListener != null) {
            onAnimListener.onReverseAnimFinish();
          }
        }
      });
    }
  }

  private void animateTo(float from, float to, final Runnable onEnd) {
    if (animator != null) {
      animator.cancel();
    }
    setOffset(from);
    animator = ValueAnimator.ofFloat(from, to);
    animator.setDuration(ANIM_DURATION);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        setOffset((Float) animation.getAnimatedValue());
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      private boolean canceled;

      @Override
      public void onAnimationCancel(Animator animation) {
        canceled = true;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (!canceled) {
          onEnd.run();
        }
      }
    });
    animator.start();
  }

  /**
   * Moves the content and lets the background show as much as the content covers.
   */
  private void setOffset(float offset) {
    View content = getContent();
    if (content != null) {
      content.setTranslationY(offset);
    }
    if (backgroundView != null) {
      float travel = getTravel();
      backgroundView.setAlpha(travel <= 0 ? 1f : Math.max(0f, 1f - Math.abs(offset) / travel));
    }
  }

  private int getTravel() {
    return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
  }

  /**
   * The page: the last child, drawn over the others (such as the background view).
   */
  private View getContent() {
    return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
  }
}
