/*
 * Defines the three tabs of an app detail screen, each pairing a tab id string with the Fragment
 * class shown in it. newTabFragmentDelegate turns a tab into a TabFragmentDelegate that carries a
 * tab strip header, that class and a Bundle supplied by the caller.
 */
package com.brarofen.ripple.av.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brarofen.R;
import com.brarofen.entities.app.TabCategory;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.AppCommentFragment;
import com.brarofen.ripple.fragment.AppRecommendFragment;
import com.brarofen.ripple_framework.view.slidingtab.PagerSlidingTabStrip;

import core.TabFragmentDelegate;

public enum AppDetailItem
    implements TabCategory {

  DETAIL("detail", AppInfoFragment.class), 
  COMMENTS("comment", AppCommentFragment.class), 
  RECOMMEND("recommend", AppRecommendFragment.class);

  /**
   * Unlike fragmentClazz this field is not final, though nothing shown here reassigns it.
   */
  private String tabId;
  private final Class<? extends Fragment> fragmentClazz;

  private AppDetailItem(String tabId, Class<? extends Fragment> clazz) {
    this.tabId = tabId;
    this.fragmentClazz = clazz;
  }

  @Override
  public String getTabId() {
    return tabId;
  }
  
  /**
   * The bundle is passed through as given. The title is looked up again from string resources on
   * every call.
   */
  public TabFragmentDelegate newTabFragmentDelegate(Bundle bundle) {
    return new TabFragmentDelegate(newTab(), fragmentClazz, bundle);
  }

  private PagerSlidingTabStrip.Tab newTab() {
    // The empty title is kept only for a constant that has no case below, and all three constants
    // are covered.
    String title = "";
    switch (this) {
      case DETAIL:
        title = RippleApplication.getInstance().getApplicationContext().getString(R.string.detail);
        break;
      case COMMENTS:
        title = RippleApplication.getInstance().getApplicationContext().getString(R.string.detail_dialog_comment);
        break;
      case RECOMMEND:
        title = RippleApplication.getInstance().getApplicationContext().getString(R.string.recommend);
        break;
    }
    return new PagerSlidingTabStrip.Tab(getTabId(), title);
  }
}
