package com.brarofen.ripple_framework.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.brarofen.logv3.toolkit.BaseLogActivityInterface;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.ripple_framework.model.RippleListHolder;
import com.brarofen.ripple_framework.navigation.PageNavigation;
import com.brarofen.ripple_framework.theme.ColorThemeUtil;
import com.brarofen.ripple_framework.util.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the app's screens. It keeps the lists its pages show, by id, so a detail page can
 * find the list it came from; hands the back key and links to the page on top; takes the theme's
 * background; and logs clicks and card shows.
 */
public class BaseActivity extends FragmentActivity implements RippleListHolder, PageNavigation,
    FragmentManager.OnBackStackChangedListener, BaseLogActivityInterface {

  private final Map<String, DataList> lists = new HashMap<String, DataList>();
  private SystemBarTintManager systemBarTintManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      systemBarTintManager = new SystemBarTintManager(this);
    }
    getSupportFragmentManager().addOnBackStackChangedListener(this);
    applyTheme();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getSupportFragmentManager().removeOnBackStackChangedListener(this);
  }

  /**
   * Gives the window the theme's background.
   */
  protected void applyTheme() {
    ColorThemeUtil.setBackground(getWindow(), R.color.bg_default);
  }

  /**
   * The screen's content is in; a screen logs its page show here.
   */
  protected void pageLoaded() {
  }

  public SystemBarTintManager getSystemBarTintManager() {
    return systemBarTintManager;
  }

  /**
   * The page on top: the fragment in the content view.
   */
  public BaseFragment findCurrentFragment() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
    return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
  }

  @Override
  public void onBackPressed() {
    BaseFragment current = findCurrentFragment();
    if (current != null && current.onBackPressed()) {
      return;
    }
    super.onBackPressed();
  }

  /**
   * The page on top changed: it takes the theme again, as it may have changed meanwhile.
   */
  @Override
  public void onBackStackChanged() {
    BaseFragment current = findCurrentFragment();
    if (current != null) {
      current.applyTheme();
    }
  }

  /**
   * Hands the link to the page on top.
   */
  @Override
  public boolean navigateTo(String url) {
    BaseFragment current = findCurrentFragment();
    return current instanceof PageNavigation && ((PageNavigation) current).navigateTo(url);
  }

  @Override
  public DataList addList(DataList list) {
    lists.put(list.getListID(), list);
    return list;
  }

  @Override
  public DataList removeList(String listId) {
    return lists.remove(listId);
  }

  @Override
  public DataList findList(String listId) {
    return lists.get(listId);
  }

  @Override
  public void clearList() {
    lists.clear();
  }

  @Override
  public void onPageLoaded() {
    pageLoaded();
  }

  @Override
  public void onLogClick(View view) {
    CommonDataContext.getInstance().getLogger().logClick(view);
  }

  @Override
  public void onLogCardShow(View view) {
    CommonDataContext.getInstance().getLogger().logCardShow(view);
  }
}
