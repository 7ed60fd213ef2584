package com.brarofen.ripple.fragment.tabhost;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brarofen.ripple_framework.adapter.TabFragmentAdapter;
import com.brarofen.ripple_framework.fragment.TabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabFragment whose page names its layout (getLayoutId) and its tabs: those of getTabDelegates
 * when it starts, or those it sets later. The tab named by the "p4_tab_id" argument opens first.
 */
public abstract class TabHostFragment extends TabFragment {

  protected abstract int getLayoutId();

  /**
   * The tabs the page starts with; none (null) for a page that sets its tabs itself.
   */
  public List<? extends TabFragmentAdapter.TabFragmentData> getTabDelegates() {
    return null;
  }

  @Override
  protected int getLayoutResId() {
    return getLayoutId();
  }

  public View getContentView() {
    return getView();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    List<? extends TabFragmentAdapter.TabFragmentData> delegates = getTabDelegates();
    if (delegates != null && !delegates.isEmpty()) {
      setTabDelegates(delegates);
    }
  }

  public void setTabDelegates(List<? extends TabFragmentAdapter.TabFragmentData> delegates) {
    setTabs(new ArrayList<TabFragmentAdapter.TabFragmentData>(delegates));
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    viewPager.addOnPageChangeListener(listener);
  }

  /**
   * Shows the tab of this id, when the tabs are set and hold it.
   */
  public void selectTab(String tabId, Bundle args) {
    int position = adapter == null ? -1 : adapter.getTabPositionById(tabId);
    if (position >= 0) {
      viewPager.setCurrentItem(position);
    }
  }

  @Override
  protected int getDefaultIndex() {
    String tabId = getArguments() == null ? null : getArguments().getString("p4_tab_id");
    int position = adapter.getTabPositionById(tabId);
    return position >= 0 ? position : 0;
  }
}
