/*
 * Shows the pager's position as text and forwards every page callback unchanged to an optional
 * listener. setViewPager registers this view on the pager and writes the text once at once, so it
 * is right before any page change.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Page indicator of a ViewPager as text: "current/total". It listens to the pager itself and hands
 * the page events on to the listener set on it.
 */
public class TextViewPagerIndicator extends TextView implements ViewPager.OnPageChangeListener {

  private ViewPager viewPager;
  private ViewPager.OnPageChangeListener listener;

  public TextViewPagerIndicator(Context context) {
    super(context);
  }

  public TextViewPagerIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setListener(ViewPager.OnPageChangeListener listener) {
    this.listener = listener;
  }

  public void setViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;
    viewPager.addOnPageChangeListener(this);
    // Also calls the forwarded listener's onPageSelected if one is already set.
    onPageSelected(viewPager.getCurrentItem());
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    if (listener != null) {
      listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
  }

  @Override
  public void onPageSelected(int position) {
    PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
    // Position is 0-based, so position 2 of 5 pages shows "3/5"; with no pager or adapter the
    // total is 0 and position 0 shows "1/0".
    int count = adapter == null ? 0 : adapter.getCount();
    setText((position + 1) + "/" + count);
    if (listener != null) {
      listener.onPageSelected(position);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    if (listener != null) {
      listener.onPageScrollStateChanged(state);
    }
  }
}
