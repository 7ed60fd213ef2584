package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.ripple.view.LoginBottomBar;
import com.brarofen.ripple_framework.fragment.AsyncLoadFragment;
import com.brarofen.ripple_framework.navigation.PageNavigation;

/**
 * The home page: the feed for a logged-in user, the apps home otherwise. Its content loads as its
 * view is made, or, when the load is deferred (a launch screen covers it), on startLoad(). It
 * follows the login state: once the user has logged in or out, the next startLoad() shows the home
 * of the new state in its place.
 */
public abstract class BaseHomeFragment extends AsyncLoadFragment implements PageNavigation {

  private static final String EXTRA_DEFER_LOAD = "defer_load";
  private static final String TAG_FOLLOWING = "following";

  protected Toolbar toolbar;

  /**
   * The home for the current login state, with the arguments given (a link to open as
   * "navigate_uri").
   */
  public static BaseHomeFragment newInstance(Bundle args, boolean deferLoad) {
    BaseHomeFragment fragment = AccountConfig.isLogin() ? new HomeFragment() : new PreviewFragment();
    Bundle bundle = args != null ? args : new Bundle();
    bundle.putBoolean(EXTRA_DEFER_LOAD, deferLoad);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * The home is what the user sees.
   */
  public void setForeground() {
    setUserVisibleHint(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rip_fragment_home, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    super.onViewCreated(view, savedInstanceState);
    if (getArguments() == null || !getArguments().getBoolean(EXTRA_DEFER_LOAD)
        || getCurrentFragment() != null) {
      startLoad();
    }
  }

  /**
   * Loads the home of the login state: this one, or, once the user has logged in or out since it
   * was made, the home of the new state, which takes the place of this one's bar and page (the
   * activity keeps this one) and loads as it is shown.
   */
  @Override
  public void startLoad() {
    BaseHomeFragment following = getFollowingHome();
    BaseHomeFragment shown = following != null ? following : this;
    if (getView() != null && (shown instanceof HomeFragment) != AccountConfig.isLogin()) {
      toolbar.setVisibility(View.GONE);
      LoginBottomBar.dismiss((ViewGroup) getView());
      following = newInstance(getArguments() != null ? new Bundle(getArguments()) : null, false);
      if (getUserVisibleHint()) {
        following.setForeground();
      }
      getChildFragmentManager().beginTransaction()
          .replace(R.id.fragment_container, following, TAG_FOLLOWING)
          .commitNowAllowingStateLoss();
    } else if (following != null) {
      following.startLoad();
    } else {
      super.startLoad();
    }
  }

  /**
   * The home of the login state that came after this one was made, shown in its place; null while
   * this one shows its own page.
   */
  protected BaseHomeFragment getFollowingHome() {
    Fragment page = isAdded() ? getChildFragmentManager().findFragmentByTag(TAG_FOLLOWING) : null;
    return page instanceof BaseHomeFragment ? (BaseHomeFragment) page : null;
  }

  /**
   * The page shown inside the home.
   */
  public abstract Fragment getCurrentFragment();
}
