package com.brarofen.ripple_framework.view.slidingtab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The tab strip of a pager whose adapter may name its tabs: where the adapter is a
 * {@link TabProvider} with a tab at a position, that tab's title is shown there.
 */
public class PagerSlidingTabStrip extends SlidingTabLayout {

  /**
   * A tab: an id to find it by, and the title it shows.
   */
  public static class Tab {
    private final String id;
    private final CharSequence title;

    public Tab(String id, CharSequence title) {
      this.id = id;
      this.title = title;
    }

    public String getId() {
      return id;
    }

    public CharSequence getTitle() {
      return title;
    }
  }

  /**
   * A pager adapter that keeps a {@link Tab} for its pages.
   */
  public interface TabProvider {
    Tab getTab(int position);

    Tab getTab(String tabId);

    int getTabPositionById(String tabId);

    String getTabIdByPosition(int position);
  }

  public PagerSlidingTabStrip(Context context) {
    super(context);
  }

  public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setViewPager(ViewPager viewPager) {
    super.setViewPager(viewPager);
    if (viewPager != null && viewPager.getAdapter() instanceof TabProvider) {
      TabProvider provider = (TabProvider) viewPager.getAdapter();
      SlidingTabStrip tabStrip = getTabStrip(this);
      for (int i = 0; i < tabStrip.getChildCount(); i++) {
        Tab tab = provider.getTab(i);
        View tabView = tabStrip.getChildAt(i);
        if (tab != null && tab.getTitle() != null && tabView instanceof TextView) {
          ((TextView) tabView).setText(tab.getTitle());
        }
      }
    }
  }
}
