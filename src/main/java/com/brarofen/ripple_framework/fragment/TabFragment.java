/*
 * Hosts a set of tabs as child fragments in a ViewPager, with a sliding tab strip bound to that
 * pager. After the view is created, setTabs builds a new adapter over the given list, wires the
 * pager and strip together and selects the tab from getDefaultIndex. The strip, its container and
 * the divider are shown only when there are two or more tabs. navigateTo picks a tab by its intent
 * string, and the pager's scroll-state changes are passed to the adapter. Subclasses can change
 * the layout and the starting tab, and can show a loading view that is inflated on first use.
 */
package com.brarofen.ripple_framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.adapter.TabFragmentAdapter;
import com.brarofen.ripple_framework.navigation.PageNavigation;
import com.brarofen.ripple_framework.view.LoadingView;
import com.brarofen.ripple_framework.view.slidingtab.PagerSlidingTabStrip;

import java.util.List;

public class TabFragment extends BaseFragment implements PageNavigation {

  protected List<TabFragmentAdapter.TabFragmentData> tabList;

  protected View tabContainer;
  protected View divider;
  protected PagerSlidingTabStrip slidingTab;
  protected ViewPager viewPager;

  protected TabFragmentAdapter adapter;

  private LoadingView loadingView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return ViewUtils.inflate(container, getLayoutResId());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are looked up here, so setTabs must run after onViewCreated; the divider and tab
    // container may be absent from the layout and are null-checked later.
    slidingTab = (PagerSlidingTabStrip) getView().findViewById(R.id.sliding_tab);
    viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
    divider = getView().findViewById(R.id.divider);
    tabContainer = getView().findViewById(R.id.sliding_tab_container);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        // Scroll-state changes (idle, dragging, settling) are passed to the adapter that setTabs
        // created.
        adapter.notifyScrollStateChanged(state);
      }
    });
  }

  public void setTabs(List<TabFragmentAdapter.TabFragmentData> tabList) {
    this.tabList = tabList;
    // One tab or an empty list goes to the else branch, which hides the strip, the container and
    // the divider.
    if (tabList.size() > 1) {
      if (tabContainer != null) {
        tabContainer.setVisibility(View.VISIBLE);
      }
      slidingTab.setVisibility(View.VISIBLE);
      if (divider != null) {
        divider.setVisibility(View.VISIBLE);
      }
    } else {
      if (tabContainer != null) {
        tabContainer.setVisibility(View.GONE);
      }
      slidingTab.setVisibility(View.GONE);
      if (divider != null) {
        divider.setVisibility(View.GONE);
      }
    }
    // A new adapter is built on every call, and the child fragment manager makes the tab pages
    // children of this fragment.
    adapter = new TabFragmentAdapter(getActivity(), getChildFragmentManager());
    adapter.setList(tabList);
    viewPager.setAdapter(adapter);
    slidingTab.setViewPager(viewPager);
    viewPager.setCurrentItem(getDefaultIndex());
  }

  /**
   * Override to open on another tab; it is read once per setTabs call.
   */
  protected int getDefaultIndex() {
    return 0;
  }

  @Override
  protected boolean initializePageUri(View view) {
    return false;
  }

  protected int getLayoutResId() {
    return R.layout.rip_tab_fragment;
  }

  protected void showLoadingView() {
    // The stub is inflated only once and the cached loadingView is reused after that; with no view
    // or no stub, nothing is shown.
    if (loadingView == null && getView() != null) {
      ViewStub loadingViewStub = (ViewStub) getView().findViewById(R.id.stub_loading);
      if (loadingViewStub != null) {
        loadingView = (LoadingView) loadingViewStub.inflate().findViewById(R.id.loading);
      }
    }
    if (loadingView != null) {
      loadingView.show();
    }
  }

  protected void dismissLoadingView() {
    if (loadingView != null) {
      loadingView.dismiss();
    }
  }

  @Override
  public boolean navigateTo(String intentUri) {
    // The tab whose intent is the URI is shown; false when none is.
    for (int i = 0; tabList != null && i < tabList.size(); i++) {
      // The match is an exact string match, and the first matching tab wins.
      if (intentUri != null && intentUri.equals(tabList.get(i).intent)) {
        viewPager.setCurrentItem(i);
        return true;
      }
    }
    return false;
  }

  public TabFragmentAdapter getAdapter() {
    return adapter;
  }

  public View getTabContainer() {
    return tabContainer;
  }

  public Fragment getCurrentFragment() {
    // Null until setTabs has created the adapter.
    return adapter != null && viewPager != null ? adapter.getFragment(viewPager.getCurrentItem())
        : null;
  }

}
