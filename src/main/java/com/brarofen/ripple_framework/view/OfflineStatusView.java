/*
 * A horizontal row with two 14dp icon slots and a status text. The view changes no state itself:
 * callers switch the ready mark and the spinner through the getters and set the text.
 */
package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarofen.ripple_framework.R;

/**
 * Tells whether a card is kept for offline reading: a mark when it is, a spinner while it is
 * being saved, and a word about it.
 */
public class OfflineStatusView extends LinearLayout {

  private static final int ICON_SIZE_DP = 14;

  private final ImageView readyView;
  private final ProgressBar inProgressView;
  private final TextView statusTextView;

  public OfflineStatusView(Context context) {
    this(context, null);
  }

  public OfflineStatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    // Dp to pixels, truncated: at density 2.0, 14 becomes 28 px. Both icons use this size, and
    // size / 4 (7 px there) spaces the text from them.
    int size = (int) (ICON_SIZE_DP * getResources().getDisplayMetrics().density);

    readyView = new ImageView(context);
    readyView.setImageResource(R.drawable.ic_offline_ready);
    addView(readyView, new LayoutParams(size, size));

    inProgressView = new ProgressBar(context);
    inProgressView.setIndeterminate(true);
    // Starts hidden, so a new view shows the ready mark until a caller swaps the two.
    inProgressView.setVisibility(View.GONE);
    addView(inProgressView, new LayoutParams(size, size));

    statusTextView = new TextView(context);
    statusTextView.setPadding(size / 4, 0, 0, 0);
    addView(statusTextView, new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT));
  }

  public View getReadyView() {
    return readyView;
  }

  public View getInProgressView() {
    return inProgressView;
  }

  public TextView getStatusTextView() {
    return statusTextView;
  }
}
