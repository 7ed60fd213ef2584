/*
 * Static helpers for view logging. They find the page a ViewPager is showing, check that a view or
 * a popup's anchor sits in its Activity's window, and test whether a view lies on the current page
 * of every enclosing pager. The page lookup uses the adapter's fragment when the adapter is a
 * TabFragmentLogAdapter, and otherwise falls back to scroll geometry.
 */
package com.brarofen.logv3.toolkit;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.brarofen.logv3.toolkit.treebuilder.PopupLogTreeBuilder;

/**
 * 
 * 视图工具类
 * 
 */
public class ViewUtils {

  private ViewUtils() {}

  /**
   * 找到当前显示在ViewPage中的视图
   */
  public static View findCurrentChildView(ViewPager viewPager) {
    PagerAdapter adapter = viewPager.getAdapter();
    if (adapter != null && adapter instanceof TabFragmentLogAdapter) {
        Fragment f = ((TabFragmentLogAdapter)adapter).getFragment(viewPager.getCurrentItem());
        return (f != null) ? f.getView() : null;
    } else {
        // find current view by its position within the visible scroll range
        int leftEdge = viewPager.getScrollX();
        int rightEdge = leftEdge + viewPager.getWidth();
        for (int i = 0; i < viewPager.getChildCount(); ++i) {
          View child = viewPager.getChildAt(i);
          int childLeft = child.getLeft();
          int childRight = child.getRight();
          // This takes the first child that lies wholly inside the visible range. With scrollX
          // 1080 and width 1080, a child spanning 1080 to 2160 matches. In the middle of a swipe
          // no child fits, so the method returns null.
          if (childLeft >= leftEdge && childRight <= rightEdge)
            return child;
        }
        return null;
    }
  }

  public static boolean isViewAttachedToDecorView(View view) {

      // Views whose context is not an Activity have no decor view to check against, so they pass.
      if (!(view.getContext() instanceof Activity)) {
          return true;
      }

      final View decorView = ((Activity) view.getContext()).getWindow().getDecorView();
      
      if (view == decorView) {
          return true;
      }
      
      // A view in a different window, such as a popup, counts as attached.
      if (view.getWindowToken() != null && view.getWindowToken() != decorView.getWindowToken()) {
          return true;
      }
      
      for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
          if (parent == decorView) {
              return true;
          }
      }
      return false;

  }

  public static void checkAttachedToDecorView(View view) {

      // Popup content is judged by its anchor view rather than by itself.
      boolean isPopupView = PopupLogTreeBuilder.findDropDownView(view) != null ? true : false;
      if (isPopupView) {
          final View anchorView = PopupLogTreeBuilder.findAnchorView(view);
          if (anchorView == null) {
              throw new IllegalStateException("The anchor view of popup window must be specified.");
          }
          if (!isViewAttachedToDecorView(anchorView)) {
              throw new IllegalStateException(
                      "The anchor view of popup window must be attached to decor view.");
          }
      } else {
          if (!isViewAttachedToDecorView(view)) {
              throw new IllegalStateException("View must be attached to decor view.");
          }
      }
      
  }

  
  public static LogListPopupWindow getPopupWindow(DropDownListView dropDownListView) {
      return null;
  }

 
  public static Boolean isViewInViewPagerCurrentPage(View v) {
      ViewParent viewParent = v.getParent();
      // The loop walks up through each ViewGroup parent. v becomes each ancestor in turn, so every
      // enclosing pager is checked against the branch that holds the view.
      while(viewParent != null && viewParent instanceof ViewGroup) {
  
          // Any ancestor for which LogManager.isForbiddenPageShow is true yields false.
          if (LogManager.isForbiddenPageShow((ViewGroup) viewParent))
              return false;
          if(viewParent instanceof ViewPager)
          {
              if(!(ViewUtils.findCurrentChildView((ViewPager) viewParent) == v))
                  return false;
          }
          v = (View) viewParent;
          viewParent = v.getParent();
      }
      return null;
  }

}
