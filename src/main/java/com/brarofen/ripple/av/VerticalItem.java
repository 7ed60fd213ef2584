/*
 * Lists content verticals, each with a tab id string and a set of Android resource ids for its
 * view, title, colors, icons and themes, supplied by constant-specific overrides of the abstract
 * getters. Two static lookups map a view id or a tab id back to its constant by a linear scan over
 * values(), returning null when nothing matches.
 */
package com.brarofen.ripple.av;

import android.text.TextUtils;

import com.brarofen.R;

public enum VerticalItem {

  APP("app") {
    @Override
    public int getVerticalId() {
    return R.id.vertical_app;
    }

    @Override
    public int getTitleRes() {
      return R.string.vertical_title_app;
    }

    @Override
    public int getColorRes() {
      return R.color.explore_app_color_normal;
    }

    @Override
    public int getStateColorRes() {
      return R.color.av_color_explore_app;
    }

    @Override
    public int getCoverIconRes() {
      return R.drawable.av_explore_cover_app;
    }

    @Override
    public int getActionBarIconRes() {
      return R.drawable.av_explore_app;
    }

    @Override
    public int getActionBarBgRes() {
      // 0 is not a valid Android resource id; APP supplies no action bar background.
      return 0;
    }

    @Override
    public int getOverlayThemeId() {
      return R.style.Vertical_App;
    }

    @Override
    public int getDefaultThemeId() {
      return R.style.Vertical_App_Default;
    }
  };

  private String tabId;

  private VerticalItem(String tabId){
    this.tabId = tabId;
  }

  public String getTabId() {
    return tabId;
  }

  public abstract int getVerticalId();

  public abstract int getTitleRes();

  public abstract int getStateColorRes();

  public abstract int getColorRes();

  public abstract int getCoverIconRes();

  /**
   * Not abstract, so constants that do not override it return 0.
   */
  public int getNavigationDiversionRes() {
    return 0;
  }

  public abstract int getActionBarIconRes();

  public abstract int getActionBarBgRes();

  public abstract int getOverlayThemeId();

  public abstract int getDefaultThemeId();

  /**
   * Matches on getVerticalId, so R.id.vertical_app gives APP and any other id gives null.
   */
  public static VerticalItem getVerticalItemById(int id) {
    for (VerticalItem item : VerticalItem.values()) {
      if (item.getVerticalId() == id) {
        return item;
      }
    }
    return null;
  }

  /**
   * Null or empty ids return null before the scan; the match is exact and case-sensitive, so "app"
   * finds APP but "App" does not.
   */
  public static VerticalItem getVerticalItemByTabId(String tabId) {
    if (TextUtils.isEmpty(tabId)) {
      return null;
    }
    for (VerticalItem item : VerticalItem.values()) {
      if (tabId.equals(item.getTabId())) {
        return item;
      }
    }
    return null;
  }
}
