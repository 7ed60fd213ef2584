package com.brarofen.ripple.activity.swipe_back;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * The base of the app-store screens (ripple/av/activity): a support FragmentActivity that a swipe
 * from its left edge, a third of its width to the right, closes.
 */
public class SwipeBackActivity extends FragmentActivity {

  private static final int EDGE_DP = 20;

  private float downX = -1;

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX() <= EDGE_DP * getResources().getDisplayMetrics().density
            ? event.getX() : -1;
        break;
      case MotionEvent.ACTION_UP:
        if (downX >= 0 && event.getX() - downX > getWindow().getDecorView().getWidth() / 3) {
          downX = -1;
          finish();
          return true;
        }
        downX = -1;
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(event);
  }
}
