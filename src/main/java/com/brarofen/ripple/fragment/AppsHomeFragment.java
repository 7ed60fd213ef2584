package com.brarofen.ripple.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.animation.TipsHelper;
import com.brarofen.ripple.model.processor.AppsHomeProcessor;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple.view.LoginBottomBar;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.model.RippleApiList;
import com.brarofen.ripple_framework.model.RippleListHolder;

/**
 * The home of a logged-out user: the apps to follow, a bar inviting to log in, and the first
 * tips (the apps, then the search) once the launch screen is gone.
 */
public class AppsHomeFragment extends BaseHomeFragment {

  private static final String APPS_URI = "ripple://apps/home";

  private TipsHelper tipsHelper;

  @Override
  public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    toolbar.setTitle(R.string.app_name);
    toolbar.inflateMenu(R.menu.rip_home);
    toolbar.getMenu().findItem(R.id.theme_mode_night).setVisible(false);
    toolbar.getMenu().findItem(R.id.theme_mode_day).setVisible(false);
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        NavigationManager manager =
            (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
        switch (item.getItemId()) {
          case R.id.search:
            manager.navigateToSearch(getActivity());
            return true;
          case R.id.feedback:
            manager.navigateToFeedback(getActivity());
            return true;
          case R.id.settings:
            manager.navigateToSettings(getActivity());
            return true;
          default:
            return false;
        }
      }
    });
    LoginBottomBar.show((ViewGroup) view);
  }

  /**
   * Puts the apps list in (it loads as it is shown), or loads it again when it is in.
   */
  @Override
  protected void loadData() {
    if (!isAdded()) {
      return;
    }
    Fragment apps = getCurrentFragment();
    if (apps instanceof ListFragment) {
      ((ListFragment) apps).startLoad();
    } else {
      // The list the page shows, kept by the activity, keeps only the apps.
      if (getActivity() instanceof RippleListHolder) {
        ((RippleListHolder) getActivity()).addList(
            new RippleApiList(Urls.URL_APP_INDEX, new AppsHomeProcessor()));
      }
      ListFragment list = new ListFragment();
      list.setArguments(ListFragment.newBundle(APPS_URI, Urls.URL_APP_INDEX));
      getChildFragmentManager().beginTransaction()
          .replace(R.id.fragment_container, list)
          .commitAllowingStateLoss();
    }
  }

  @Override
  public Fragment getCurrentFragment() {
    if (getFollowingHome() != null) {
      return getFollowingHome().getCurrentFragment();
    }
    return isAdded() ? getChildFragmentManager().findFragmentById(R.id.fragment_container) : null;
  }

  @Override
  public boolean navigateTo(String uri) {
    return getFollowingHome() != null && getFollowingHome().navigateTo(uri);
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
    if (tipsHelper == null) {
      tipsHelper = new TipsHelper((ViewGroup) root);
    }
    tipsHelper.showTips(target, getString(text), TipsHelper.Direction.Center,
        new TipsHelper.OnTipsTouchListener() {
          @Override
          public boolean onTouch(View v, android.view.MotionEvent m) {
            tipsHelper.dismissTipsView(true, true);
            return false;
          }
        });
    commonPref.setNextTipsStep();
  }
}
