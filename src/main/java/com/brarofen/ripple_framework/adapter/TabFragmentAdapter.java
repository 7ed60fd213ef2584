/*
 * Feeds a pager with fragments built from a list of TabFragmentData entries and answers tab-strip
 * lookups by position or tab id. getItem creates each fragment from its entry's class, attaches
 * the entry's bundle, then runs the entry's onFragmentCreated hook. Scroll-state changes are
 * turned into a loading flag: dragging or settling switches loading off on every AsyncLoadFragment
 * the superclass holds, and idle switches it back on. getCount treats a null list as zero pages,
 * but getItem and getPageTitle index the list directly, so setList must be called first.
 */
package com.brarofen.ripple_framework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.logv3.toolkit.TabFragmentLogAdapter;
import com.brarofen.ripple_framework.fragment.AsyncLoadFragment;
import com.brarofen.ripple_framework.view.slidingtab.PagerSlidingTabStrip;

import java.util.List;

/**
 * Implementation of {@link FragmentStatePagerAdapter} backed by a list of {@link TabFragmentData}.
 */
public class TabFragmentAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabProvider,
    TabFragmentLogAdapter {

  private final Context context;
  // list store all fragments data
  private List<TabFragmentData> list;
  /**
   * Starts true; setAllowLoading only pushes a value to the fragments when it differs from this
   * one.
   */
  private boolean allowLoading = true;

  /**
   * store fragment's class, title.
   */
  public static class TabFragmentData {
    public final Class<? extends Fragment> clazz;
    public final String title;
    public final String intent;
    public final Bundle bundle;
    public final PagerSlidingTabStrip.Tab tab;

    public TabFragmentData(String title, Class<? extends Fragment> clazz, String intent) {
      this(title, clazz, intent, null, null);
    }

    public TabFragmentData(String title, Class<? extends Fragment> clazz, String intent, Bundle bundle) {
      this(title, clazz, intent, bundle, null);
    }

    public TabFragmentData(String title, Class<? extends Fragment> clazz, String intent, Bundle bundle,
        PagerSlidingTabStrip.Tab tab) {
      this.clazz = clazz;
      this.title = title;
      this.intent = intent;
      this.bundle = bundle;
      this.tab = tab;
    }

    /**
     * Called by getItem after any bundle is set, with the page position; the default does nothing,
     * so a subclass overrides it to configure each new fragment.
     */
    public void onFragmentCreated(int position, Fragment fragment) {
    }
  }

  public TabFragmentAdapter(Context context, FragmentManager fm) {
    super(fm);
    this.context = context;
  }

  /**
   * The list is stored as given, so later changes to it change what the adapter reports.
   */
  public void setList(List<TabFragmentData> list) {
    this.list = list;
  }

  @Override
  public Fragment getItem(int position) {
    TabFragmentData tabFragmentData = list.get(position);
    // Builds a new instance by class name on every call, so the class needs a public no-argument
    // constructor.
    Fragment fragment = Fragment.instantiate(context, tabFragmentData.clazz.getName());

    if (tabFragmentData.bundle != null) {
      fragment.setArguments(tabFragmentData.bundle);
    }
    tabFragmentData.onFragmentCreated(position, fragment);
    return fragment;
  }

  @Override
  public int getCount() {
    return list == null ? 0 : list.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return list.get(position).title;
  }

  @Override
  public PagerSlidingTabStrip.Tab getTab(int position) {
    // Unlike getPageTitle, this is bounds-checked: an empty list or an out-of-range position gives
    // null.
    return !CollectionUtils.isEmpty(list) && position >= 0 && position < list.size() ? list.get(position).tab : null;
  }

  @Override
  public PagerSlidingTabStrip.Tab getTab(String tabId) {
    if (CollectionUtils.isEmpty(list) || TextUtils.isEmpty(tabId)) {
      return null;
    }

    PagerSlidingTabStrip.Tab tab = null;
    for (TabFragmentData tabFragmentData: list) {
      // Null entries and entries without a tab are skipped; if two tabs share an id, the first one
      // wins.
      if (tabFragmentData != null && tabFragmentData.tab != null && tabId.equals(tabFragmentData.tab.getId())) {
        tab = tabFragmentData.tab;
        break;
      }
    }
    return tab;
  }

  @Override
  public int getTabPositionById(String tabId) {
    if (CollectionUtils.isEmpty(list) || TextUtils.isEmpty(tabId)) {
      return -1;
    }

    for (int i = 0; i < list.size(); i++) {
      TabFragmentData tabFragmentData = list.get(i);
      if (tabFragmentData != null && tabFragmentData.tab != null && tabId.equals(tabFragmentData.tab.getId())) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public String getTabIdByPosition(int position) {
    // A missing tab or id gives "" rather than null, e.g. position 5 with three tabs returns "".
    PagerSlidingTabStrip.Tab tab = getTab(position);
    if (tab == null) {
      return "";
    }
    if (tab.getId() == null) {
      return "";
    }
    return tab.getId();
  }

  public final void notifyScrollStateChanged(int state) {
    boolean shouldAllowLoading = true;
    // Any other state matches no case and leaves loading allowed.
    switch (state) {
      case ViewPager.SCROLL_STATE_IDLE:
        shouldAllowLoading = true;
        break;
      case ViewPager.SCROLL_STATE_DRAGGING:
      case ViewPager.SCROLL_STATE_SETTLING:
        shouldAllowLoading = false;
        break;
    }

    setAllowLoading(shouldAllowLoading);
  }

  public final void setAllowLoading(boolean allowLoading) {
    // Returning when nothing changed avoids walking the fragments again for repeated states, such
    // as several dragging callbacks in a row.
    if (this.allowLoading != allowLoading) {
      this.allowLoading = allowLoading;
    } else {
      return;
    }

    // fragments is the superclass's list; null slots fail the instanceof check and are skipped.
    for (int i = 0; i < fragments.size(); i++) {
      Fragment fragment = fragments.get(i);
      if (fragment instanceof AsyncLoadFragment) {
        ((AsyncLoadFragment) fragment).setAllowLoading(allowLoading);
      }
    }
  }

  @Override
  public Fragment getFragment(int position) {
    return super.getFragment(position);
  }

}
