/*
 * A ViewPager that posts a page-show log through LogManager after its first layout, after each
 * page selection and whenever scrolling goes idle, and whose touch paging can be switched off. It
 * registers its own page-change listener at construction and forwards each callback to one outside
 * listener held in a field. With a TabFragmentLogAdapter it also tells the old and new fragments
 * that implement TabPageSelectListener about the switch.
 */
package com.brarofen.logv3.toolkit;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 容器类，封装ViewPager，提供日志处理功能
 * <ul>
 * <li>自动监听ViewPage的页面滑动事件并发出日志
 * <li>可禁止滑动操作
 * </ul>
 */
public class LogViewPager extends ViewPager {

  Context context;
  /**
   * The outside listener that receives each forwarded callback. It may be null.
   */
  private ViewPager.OnPageChangeListener onPageChangelistener;
  private boolean isScrollEnabled = true;
  /**
   * Index of the page last told it was selected. It starts at 0 and changes only in
   * onPageSelected.
   */
  private int currentFragmentIndex;
  private boolean pageShowLogged = false;

  public LogViewPager(Context context) {
    super(context);
    initView(context);
  }

  public LogViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    this.context = context;
    // This calls super because the override below only stores the caller's listener.
    super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {
        if (onPageChangelistener != null)
          onPageChangelistener.onPageScrolled(position, positionOffset,
              positionOffsetPixels);
      }

      @Override
      public void onPageSelected(int position) {

        PagerAdapter adapter = getAdapter();
        // Moving from page 0 to 2, fragment 0 gets onPageUnSelect, the index becomes 2, and then
        // fragment 2 gets onPageSelect. Reselecting the same index notifies neither.
        if (adapter instanceof TabFragmentLogAdapter && currentFragmentIndex != position){
            Fragment referFragment = ((TabFragmentLogAdapter) adapter).getFragment(currentFragmentIndex );
            if (referFragment instanceof TabPageSelectListener){
                ((TabPageSelectListener)referFragment).onPageUnSelect();
            }
            currentFragmentIndex = position;
            Fragment currentFragment = ((TabFragmentLogAdapter) adapter).getFragment(currentFragmentIndex );
            if (currentFragment instanceof TabPageSelectListener){
                ((TabPageSelectListener)currentFragment).onPageSelect();
            }
        }

        if (onPageChangelistener != null)
          onPageChangelistener.onPageSelected(position);
        postLogPageShow();
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        if (onPageChangelistener != null)
          onPageChangelistener.onPageScrollStateChanged(state);
        if (state == ViewPager.SCROLL_STATE_IDLE) {
          postLogPageShow();
        }
      }

    });

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {

      super.onLayout(changed, l, t, r, b);
      // Only the first layout posts a log, because the flag is never cleared. Later page shows
      // come from selection and idle events.
      if(pageShowLogged == false)
        postLogPageShow();
  }

  private void postLogPageShow() {
      pageShowLogged = true;
      // The logging runs later through the view's message queue, not inside the current callback.
      post(new Runnable() {
      @Override
      public void run() {
        LogManager.getLogger().logPageShow(LogViewPager.this.getContext());
      }
    });

  }

  @Override
  public void setOnPageChangeListener(OnPageChangeListener listener) {
    this.onPageChangelistener = listener;
  }

  public boolean isScrollEnabled() {
    return isScrollEnabled;
  }

  public void setScrollEnabled(boolean isEnabled) {
    this.isScrollEnabled = isEnabled;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When scrolling is disabled, swipes are neither intercepted nor handled, so touches reach the
    // children and paging by finger stops.
    return isScrollEnabled ? super.onInterceptTouchEvent(ev) : false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return isScrollEnabled ? super.onTouchEvent(ev) : false;
  }

  @Override
  protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
      // A nested ViewPager always reports that it can scroll, so this pager leaves the horizontal
      // drag to the inner one.
      if(v != this && v instanceof ViewPager)
          return true;
      return super.canScroll(v, checkV, dx, x, y);
  }


}
