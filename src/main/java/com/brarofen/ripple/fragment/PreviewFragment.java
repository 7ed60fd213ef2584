/*
 * Builds the logged-out home toolbar by hand: a follow button opening new apps, a tab strip, and a
 * menu for search, feedback and settings. A tap on the toolbar scrolls the explore list to the
 * top. Startup loads data by clicking the explore tab. That click reaches loadFragment, which
 * swaps in a fresh ExploreFragment, and a feed or profile click shows the login prompt instead.
 * getCurrentFragment and navigateTo hand off to a following home when one exists. showTips reads
 * and advances a step kept in CommonPref.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.animation.TipsHelper;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.view.LoginBottomBar;
import com.brarofen.ripple.view.SingleChoiceLinearLayout;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;
import com.brarofen.ripple_framework.theme.ThemeType;

/**
 * Home page for logged-out users. Only the explore tab loads content; the feed and profile tabs
 * open the login prompt. Once the launch screen is gone it shows the first tips (the apps, then the
 * search).
 */
public class PreviewFragment extends BaseHomeFragment {
  /**
   * Child positions in the tab strip. Positions 0 and 2 are marked unselectable; position 1 is
   * clicked when data loads.
   */
  private static final int INDEX_BOX = 0;
  private static final int INDEX_EXPLORE = 1;
  private static final int INDEX_PROFILE = 2;

  /**
   * The explore child shown now; it is replaced on each explore load, used for scroll-to-top, and
   * returned by getCurrentFragment.
   */
  private ExploreFragment fragment;
  private View toolbarContent;

  private SingleChoiceLinearLayout tab;
  private TipsHelper tipsHelper;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    return inflater.inflate(R.layout.rip_fragment_home, container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The toolbar and its tabs are set up before the home's start (BaseHomeFragment's
    // onViewCreated, at the end) loads the explore tab through them.
    tipsHelper = null;
    toolbar = (Toolbar) view.findViewById(R.id.toolbar);

    toolbar.setContentInsetsAbsolute(0, 2);

    toolbarContent = ViewUtils.inflate(toolbar, R.layout.rip_toolbar_menu_home);
    // follow button
    toolbarContent.findViewById(R.id.follow).setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        NavigationManager nm = (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
        nm.navigateToNewApps(getActivity());
        this.setLogging(view, Logger.Module.APPS, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.REDIRECT, "new_app", null);
        return true;
      }
    });

    // click on the toolbar to scroll content to top
    toolbar.setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        if (fragment != null) {
          fragment.scrollToTop();
        }
        return false;
      }
    });

    tab = (SingleChoiceLinearLayout) toolbarContent.findViewById(R.id.tab);
    // The box and profile positions are marked unselectable; in loadFragment only explore loads a
    // child fragment.
    tab.setUnselectableChildren(new int[]{INDEX_BOX, INDEX_PROFILE});
    tab.setOnItemSelectedListener(new SingleChoiceLinearLayout.OnItemSelectedListener() {
      @Override
      public void onItemClicked(View itemView, int position, boolean last, boolean current) {
        // The strip's current flag becomes isChange; the explore child is replaced only when it is
        // true.
        loadFragment(itemView.getId(), current);
      }
    });
    toolbar.addView(toolbarContent);

    toolbar.inflateMenu(R.menu.rip_home);
    // Both theme-mode menu items are hidden on this page.
    MenuItem themeDay = toolbar.getMenu().findItem(R.id.theme_mode_night);
    themeDay.setVisible(false);
    MenuItem themeNight = toolbar.getMenu().findItem(R.id.theme_mode_day);
    themeNight.setVisible(false);

    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.search:
          NavigationManager manager3 = (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
          manager3.navigateToSearch(getActivity());
          result = true;
          break;
        case R.id.feedback:
          NavigationManager manager2 = (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
          manager2.navigateToFeedback(getActivity());
          result = true;
          break;
        case R.id.settings:
          NavigationManager manager = (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
          manager.navigateToSettings(getActivity());
          result = true;
          break;
        default:
          break;
        }
        return result;
      }
    });

    // The login bottom bar is added to the root view before the base setup runs.
    LoginBottomBar.show((ViewGroup)getView());
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  protected void loadData() {
    // The false argument is passed on to the strip's click.
    tab.click(INDEX_EXPLORE, false); // default load explore tab.
  }

  @Override
  public Fragment getCurrentFragment() {
    // With a following home present, it owns the current fragment and tab navigation; otherwise
    // navigateTo returns false.
    if (getFollowingHome() != null) {
      return getFollowingHome().getCurrentFragment();
    }
    return fragment;
  }

  @Override
  public boolean navigateTo(String tabUri) {
    return getFollowingHome() != null && getFollowingHome().navigateTo(tabUri);
  }

  private void loadFragment(int id, boolean isChange) {
    // Guarded because the child fragment manager needs the fragment attached.
    if (isAdded()) {
      switch (id) {
      case R.id.feed:
        showLoginDialog();
        break;
      case R.id.explore:
        if (isChange) {
          fragment = ExploreFragment.newInstance();
          final String tag = "explore";
          getChildFragmentManager()
              .beginTransaction()
              .replace(R.id.fragment_container, fragment, tag)
              .commitAllowingStateLoss();
          // The "explore" tag is also stored as the child's navigate_uri argument.
          setTargetUri(fragment, tag);
        }
        break;
      case R.id.profile:
        showLoginDialog();
        break;
      default:
        break;
      }
    }
  }

  private void showLoginDialog() {
    LoginBottomBar.showIfExist(getActivity(), R.string.login_to_continue);
  }

  private void setTargetUri(Fragment f, String targetUri) {
    if (f != null && targetUri != null) {
      // The string is written into the existing arguments Bundle when there is one; otherwise a
      // new Bundle holding only it is set.
      if (fragment.getArguments() != null) {
        fragment.getArguments().putString("navigate_uri", targetUri);
      } else {
        Bundle bundle = new Bundle();
        bundle.putString("navigate_uri", targetUri);
        fragment.setArguments(bundle);
      }
    }
  }

  @Override
  public ColorThemePresenter getThemePresenter() {
    return super.getThemePresenter()
        .add(R.id.login_bottom_bar_divider, ThemeType.BACKGROUND, R.color.divider)
        .add(R.id.login_bottom_bar, ThemeType.BACKGROUND, R.color.bg_default);
  }

  /**
   * Shows the tip of the next step: the apps list, then the search; each tip is shown once.
   */
  public void showTips() {
    View root = getView();
    if (root == null) {
      return;
    }
    CommonPref commonPref = RippleApplication.getInstance().getCommonPref();
    final View target;
    final int text;
    // Apps points the tip at the content container. Search points it at the toolbar's search item,
    // or at the toolbar itself if that item has no view. Any other step returns without showing
    // anything.
    switch (commonPref.getNextTipsStep()) {
      case Apps:
        target = root.findViewById(R.id.fragment_container);
        text = R.string.tips_apps;
        break;
      case Search:
        View search = toolbar.findViewById(R.id.search);
        target = search != null ? search : toolbar;
        text = R.string.tips_search;
        break;
      default:
        return;
    }
    // The helper is created on the first tip and reused for later ones on the same view.
    if (tipsHelper == null) {
      tipsHelper = new TipsHelper((ViewGroup) root);
    }
    tipsHelper.showTips(target, getString(text), TipsHelper.Direction.Center,
        new TipsHelper.OnTipsTouchListener() {
          @Override
          public boolean onTouch(View v, android.view.MotionEvent event) {
            // Any touch on the tip dismisses it; returning false lets the touch go on.
            tipsHelper.dismissTipsView(true, true);
            return false;
          }
        });
    // The step is advanced right after showing, so the next call shows the following tip.
    commonPref.setNextTipsStep();
  }
}
