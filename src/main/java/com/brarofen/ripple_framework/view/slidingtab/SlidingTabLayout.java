package com.brarofen.ripple_framework.view.slidingtab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.ripple_framework.view.CustomFontTextView;

import com.brarofen.base.utils.ScreenUtils;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to the user's scroll progress.
 * To use the component, simply add it to your view hierarchy. Then in your
 * Activity or Fragment call {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being
 * used for.
 * <p>The colors can be customized in two ways. The first and simplest is to
 *
 * provide an array of colors via {@link #setSelectedIndicatorColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p>The views used as tabs can be customized by calling {@link #setCustomTabView(int, int)},
 * providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {


  /**
   * A TabColorizer is used by the {@link SlidingTabLayout} to determine the colors used for the tab indicators, and provide the color
   * for divider.
   */
  public interface TabColorizer {

    /**
     * @return return the color of the indicator used when {@code position} is
     * selected.
     */
    int getIndicatorColor(int position);
    
    /**
     * @return return the color of the divider drawn to the right of {@code position}.
     */
    int getDividerColor(int position);
    
    
    
  }

  /**
   * The only child of this scroll view; all tab views live inside it.
   */
  private final SlidingTabStrip tabStrip;



  private int titleOffset;

  private ViewPager viewPager;

  private ViewPager.OnPageChangeListener pageChangeListener;

  private View selectedTab;

  private int tabTitleId;

  private int tabLayoutRes;

  private boolean distributeEvenly;

  private ColorStateList tabTextColors;

  public SlidingTabLayout(Context context) {
    this(context, null);
  }

  public SlidingTabLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Disable the Scroll Bar
    setHorizontalScrollBarEnabled(false);
    // Make sure that the Tab Strips fills this View
    setFillViewport(true);

    // 24dp in pixels, for example 48 at density 2. Used by scrollToTab so that the previous tab
    // stays partly visible.
    titleOffset = (int) (getResources().getDisplayMetrics().density * 24);

    tabStrip = new SlidingTabStrip(context);
    addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  /**
   * Set the custom {@link TabColorizer} to be used.
   * 
   * If you only require simple custmisation then you can use
   * {@link #setSelectedIndicatorColors(int...)} to achieve
   * similar effects.
   */
  public void setCustomTabColorizer(TabColorizer tabColorizer) {
    tabStrip.setCustomTabColorizer(tabColorizer);
  }

  public void setSelectedIndicatorColors(int... colors) {
    tabStrip.setSelectedIndicatorColors(colors);
  }

  public void setDividerColors(int... colors) {
    tabStrip.setDividerColors(colors);
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.pageChangeListener = listener;
  }

  /**
   * Set the custom layout to be inflated for the tab views.
   * 
   * @param layoutResId Layout id to be inflated
   * @param textViewId id of the {@link TextView} in the inflated view
   */
  public void setCustomTabView(int layoutResId, int textViewId) {
    tabLayoutRes = layoutResId;
    tabTitleId = textViewId;
  }

  /**
   * Sets the associated view pager. Note that the assumption here is that the pager content (number of tabs and tab titles) does not change after this call has been made.
   */
  public void setViewPager(ViewPager viewPager) {
    // Clears the old tabs first, so calling this again replaces the tabs instead of adding to
    // them.
    tabStrip.removeAllViews();

    this.viewPager = viewPager;
    if (viewPager != null) {
      // Replaces any listener already on the pager. Outside listeners go through
      // setOnPageChangeListener and are forwarded from PageListener.
      viewPager.setOnPageChangeListener(new PageListener());
      // populateTabStrip reads the pager's adapter, so an adapter must be set before this call.
      populateTabStrip();
    }
  }

  public void setColorState(ColorStateList list) {
    this.tabTextColors = list;
  }

  /**
   * Whether to make each tab have the same width. 
   */
  public void setDistributeEvenly(boolean distributeEvenly) {
    this.distributeEvenly = distributeEvenly;
  }

  /**
   * Preferred min width in DP for each tab.
   */
  protected int getMinTabWidthDp() {
    return 64;
  }

  /**
   * Create a default view to be used for tabs. This is called if a custom tab view is not set via
   * {@link #setCustomTabView(int, int)}.
   */
  protected CustomFontTextView createDefaultTabView(Context context) {
    CustomFontTextView textView = createTabView(context);
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    if (!isTabTextRegular()) {
      textView.setTypeface(Typeface.DEFAULT_BOLD);
    }
    textView.setSingleLine(true);
    // minTabWidth is computed in populateTabStrip before any default tab is created.
    textView.setMinimumWidth(minTabWidth);

    textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      TypedValue outValue = new TypedValue();
      getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue,
        true);
      textView.setBackgroundResource(outValue.resourceId);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      textView.setAllCaps(true);
    }
    // Top 18dp, bottom 10dp and sides 8dp, converted to pixels. At density 3 the top padding is
    // 54.
    int padding = (int) (18 * getResources().getDisplayMetrics().density);
    int bottom = (int) (10 * getResources().getDisplayMetrics().density);
    int leftRight = (int) (8 * getResources().getDisplayMetrics().density);
    textView.setPadding(leftRight, padding, leftRight, bottom);
    return textView;
  }

  protected CustomFontTextView createTabView(Context context) {
    return new CustomFontTextView(context);
  }


  protected boolean isTabTextRegular(){
    return false;
  }
  
  private int minTabWidth;
  
  private void populateTabStrip() {
    // Unselects the previous tab and forgets it, so scrollToTab will select a tab among the new
    // views.
    clearSelection();
    selectedTab = null;
    
    final PagerAdapter adapter = viewPager.getAdapter();

    int tabCount = adapter.getCount();
    // With no pages, returns before the division below, which would otherwise divide by zero.
    if(tabCount == 0) return;
    // Shares the screen width equally but never goes below getMinTabWidthDp. A 1080-wide screen
    // with 3 tabs gives 360; with 10 tabs, 108 is raised to 64dp (128 at density 2).
    minTabWidth = ScreenUtils.getScreenWidth(getContext()) / tabCount;
    int dpMinTabWidth = (int) ScreenUtils.dipToPx(getContext(), getMinTabWidthDp());
    
    if(minTabWidth<dpMinTabWidth)   minTabWidth = dpMinTabWidth;
    

    for (int i = 0; i < adapter.getCount(); i++) {
      View tabView = null;
      TextView tabTitleView = null;

      if (tabLayoutRes != 0) {
        // If there is a custom tab view layout id set, try and inflate it
        tabView = LayoutInflater.from(getContext()).inflate(tabLayoutRes, tabStrip, false);
        tabTitleView = (TextView) tabView.findViewById(tabTitleId);
      }

      if (tabView == null) {
        tabView = createDefaultTabView(getContext());
      }

      // Falls back to the root view when the custom layout has no view with tabTitleId but is
      // itself a TextView.
      if (tabTitleView == null && TextView.class.isInstance(tabView)) {
        tabTitleView = (TextView) tabView;
      }

      if (distributeEvenly) {
        // A width of 0 with weight 1 splits the strip equally. The cast needs
        // LinearLayout.LayoutParams, which the default view sets explicitly.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        lp.width = 0;
        lp.weight = 1;
      }
      
      if (tabTitleView != null) {
        tabTitleView.setText(adapter.getPageTitle(i));
        if(tabTextColors != null) {
          tabTitleView.setTextColor(tabTextColors);
        }
      }

      tabView.setOnClickListener(new TabClickListener());

      tabStrip.addView(tabView);
    
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    if (viewPager != null) {
      // Restores the scroll to the pager's current tab once the view is attached.
      scrollToTab(viewPager.getCurrentItem(), 0);
    }
  }

  /**
   * Static accessors let classes outside this layout reach the strip and the pager.
   */
  public static SlidingTabStrip getTabStrip(SlidingTabLayout slidingTabLayout) {
    return slidingTabLayout.tabStrip;
  }

  public static ViewPager getViewPager(SlidingTabLayout slidingTabLayout) {
    return slidingTabLayout.viewPager;
  }
  
  private class PageListener implements ViewPager.OnPageChangeListener {

    private int scrollState;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      int tabCount = getTabStrip(SlidingTabLayout.this).getChildCount();
      // Ignores positions that have no matching tab, for example pages added after the tabs were
      // built.
      if(tabCount == 0 || position<0 ||  position >= tabCount)  return;
        // Update the color strip, and send a notification for other various
      // listeners
      getTabStrip(SlidingTabLayout.this).onViewPagerPageChanged(position, positionOffset);


      View selectedTitle = getTabStrip(SlidingTabLayout.this).getChildAt(position);
      // Follows the swipe part way into the next tab. An offset of 0.5 on a 200px tab scrolls
      // 100px further.
      int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
      scrollToTab(position, extraOffset);

      if (pageChangeListener != null) {
        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      scrollState = state;

      if (pageChangeListener != null) {
        pageChangeListener.onPageScrollStateChanged(state);
      }
    }

    @Override
    public void onPageSelected(int position) {

      // Mid-swipe, onPageScrolled already moves the indicator. This only handles selections made
      // while idle, such as a tab click or setCurrentItem.
      if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
        getTabStrip(SlidingTabLayout.this).onViewPagerPageChanged(position, 0f);
        scrollToTab(position, 0);
      }

      if (pageChangeListener != null) {
        pageChangeListener.onPageSelected(position);
      }
    }

  }


  private class TabClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      for (int i = 0; i < tabStrip.getChildCount(); i++) {
        if (v == tabStrip.getChildAt(i)) {
          viewPager.setCurrentItem(i);
          return;
        }
      }
    }
  }

  private void clearSelection() {
    if(selectedTab != null) {
      selectedTab.setSelected(false);
    }
  }
  
  private void scrollToTab(int tabIndex, int positionOffset) {
    final int tabStripChildCount = tabStrip.getChildCount();
    if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
      return;
    }

   
    View selectedChild = tabStrip.getChildAt(tabIndex);
    if (selectedChild != null) {
      // Selection changes only when scrolling has settled. clearSelection must run while
      // selectedTab still points to the old tab, so before the reassignment.
      if(positionOffset == 0 && selectedChild != selectedTab) {
        selectedChild.setSelected(true);
        clearSelection();
        selectedTab = selectedChild;
      }
      
      int targetScrollX = selectedChild.getLeft() + positionOffset;

      // Every position except the first tab at rest is shifted back by titleOffset.
      if (tabIndex > 0 || positionOffset > 0) {
        // If we're not at the first child and are mid-scroll, make sure we obey the offset
        targetScrollX -= titleOffset;
      }

      scrollTo(targetScrollX, 0);
    }
  }

}
