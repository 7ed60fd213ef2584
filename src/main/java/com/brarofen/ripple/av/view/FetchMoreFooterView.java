/*
 * A list footer that switches between a loading indicator and a no-more-items image. Its child
 * views and end drawable are looked up once layout inflation finishes, so the show methods depend
 * on that having happened first. Each show method hides the other state and the empty text view.
 */
package com.brarofen.ripple.av.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarofen.R;

import com.brarofen.ripple_framework.util.ViewUtils;

public class FetchMoreFooterView extends FrameLayout {

  private View loadingView;
  private ImageView noMoreView;
  private TextView emptyView;
  private Drawable noMoreDrawable;

  public FetchMoreFooterView(Context context) {
    super(context);
  }

  public FetchMoreFooterView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FetchMoreFooterView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    loadingView = findViewById(R.id.loading);
    noMoreView = (ImageView) findViewById(R.id.no_more);
    emptyView = (TextView) findViewById(R.id.empty);
    // Loaded once here and reused by every showNoMore call.
    noMoreDrawable = getResources().getDrawable(R.drawable.ic_explore_end);
  }

  /**
   * Casts the inflated result, so the root of p4_load_more_list_footer must be this class.
   */
  public static FetchMoreFooterView inflate(ViewGroup parent) {
    return (FetchMoreFooterView) ViewUtils.inflate(parent, R.layout.p4_load_more_list_footer);
  }

  public void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
    noMoreView.setVisibility(View.GONE);
    // Clears only the image source; showNoMore sets the end drawable as the background, so that
    // background stays set.
    noMoreView.setImageDrawable(null);
    emptyView.setVisibility(View.GONE);
  }

  public void showNoMore() {
    loadingView.setVisibility(View.GONE);
    noMoreView.setVisibility(View.VISIBLE);
    noMoreView.setBackgroundDrawable(noMoreDrawable);
    emptyView.setVisibility(View.GONE);
  }

}
