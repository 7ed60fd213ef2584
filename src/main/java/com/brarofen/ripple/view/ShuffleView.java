/*
 * A floating shuffle prompt that slides and fades in when a bound RecyclerView comes to rest far
 * enough down the list, and hides when scrolling starts. It first appears once the first attached
 * child's position reaches availableCount. After that it reappears at rest only if the last scroll
 * moved upward, that is, with negative dy. A click hides it, raises the threshold, picks new tip
 * text and then calls the listener given to setOnClickListener. The animating flag keeps show and
 * dismiss from overlapping.
 */
package com.brarofen.ripple.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.nirvana.framework.ui.aquery.AQuery;
import com.brarofen.ripple_framework.view.ObservableRecyclerView;

import java.util.Random;

public class ShuffleView extends FrameLayout {

  /**
   * This is the first threshold. Each click adds SHUFFLE_ITEM_DIFF, so the thresholds run 30, 50,
   * 70 and so on.
   */
  private static final int SHUFFLE_ITEM_COUNT = 30;
  private static final int SHUFFLE_ITEM_DIFF = 20;
  private static final int ANIM_DURATION = 500;
  private static final int START_TRANS_Y_DEFAULT_DP = 48;

  private TextView actionView;
  private boolean animating;
  private OnClickListener clickListener;
  private int direction;
  private int startTransY;
  private boolean available;
  private Random random;
  private int availableCount;

  public ShuffleView(Context context) {
    super(context);
    init(context);
  }

  public ShuffleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ShuffleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    actionView = (TextView) findViewById(R.id.action);
    refreshActionText();
  }

  private void init(Context context) {
    random = new Random();
    availableCount = SHUFFLE_ITEM_COUNT;
    setStartTransY(AQuery.Utility.dip2pixel(context, START_TRANS_Y_DEFAULT_DP));
    // The internal listener is installed through super because the override below only stores the
    // caller's listener and never registers it.
    super.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        // Clearing available makes the next show wait for the raised threshold instead of the
        // upward-scroll rule.
        available = false;
        availableCount = availableCount + SHUFFLE_ITEM_DIFF;
        refreshActionText();
        if (clickListener != null) {
          clickListener.onClick(v);
        }
      }
    });
  }

  public void bindRecyclerView(ObservableRecyclerView recyclerView) {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Keeps the last vertical scroll delta; a negative value means the list moved toward its
        // top.
        ShuffleView.this.direction = dy;
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
          dismiss();
        } else {
          View v = recyclerView.getChildAt(0);
          if (!available) {
            // For example, after one click the threshold is 50: resting at position 49 keeps the
            // prompt hidden, and resting at 50 shows it.
            if (recyclerView.getChildAdapterPosition(v) >= availableCount) {
              show();
              available = true;
            }
          } else if (direction < 0) {
            show();
          }
        }
      }
    });
  }

  public void setStartTransY(int startTransY) {
    this.startTransY = startTransY;
  }

  public void show() {
    // Skipped while any animation runs, so a show requested during a dismiss is dropped. The
    // prompt starts at half alpha, offset by startTransY, and ends at alpha 1 with no offset after
    // 500 ms.
    if (!animating && getVisibility() != View.VISIBLE) {
      setVisibility(View.VISIBLE);
      setTranslationY(startTransY);
      setAlpha(0.5f);
      animating = true;
      animate().alpha(1.0f).translationY(0).setDuration(ANIM_DURATION)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              animating = false;
            }
          }).start();
    }
  }

  public void dismiss() {
    if (!animating && getVisibility() != View.GONE) {
      animating = true;
      animate().alpha(0.0f).translationY(startTransY).setDuration(ANIM_DURATION)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              // GONE is set only after the fade finishes, so show still sees VISIBLE until then.
              setVisibility(View.GONE);
              animating = false;
            }
          }).start();
    }
  }

  private void refreshActionText() {
    // nextInt(11) + 5 gives a number from 5 to 15 inclusive, which is passed as the tip string's
    // format argument.
    actionView.setText(getResources().getString(R.string.shuffle_tip, random.nextInt(11) + 5));
  }

  @Override
  public void setOnClickListener(OnClickListener listener) {
    clickListener = listener;
  }
}
