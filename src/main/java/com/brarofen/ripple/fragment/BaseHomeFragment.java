package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.ripple_framework.fragment.AsyncLoadFragment;
import com.brarofen.ripple_framework.navigation.PageNavigation;

/**
 * The home page: the feed for a logged-in user, the apps home otherwise. Its content loads as its
 * view is made, or, when the load is deferred (a launch screen covers it), on startLoad().
 */
public abstract class BaseHomeFragment extends AsyncLoadFragment implements PageNavigation {

  private static final String EXTRA_DEFER_LOAD = "defer_load";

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
   * The page shown inside the home.
   */
  public abstract Fragment getCurrentFragment();
}
