package com.brarofen.ripple.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brarofen.R;

/**
 * The home of a logged-in user: the feed of the box (FeedFragment, under its bar with the user's
 * avatar (the profile), search, favourites, the new apps and feedback).
 */
public class HomeFragment extends BaseHomeFragment {

  private static final String TAG_FEED = "feed";

  /**
   * Whether the link is a page of the home: the box.
   */
  public static boolean canHandle(String uriStr) {
    Uri uri = Uri.parse(uriStr);
    return "ripple".equals(uri.getScheme()) && "box".equals(uri.getHost())
        && uri.getPathSegments().isEmpty();
  }

  @Override
  public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The feed brings its own bar (FeedFragment).
    toolbar.setVisibility(View.GONE);
  }

  /**
   * Puts the feed in (it loads as it is shown), or loads it again when it is in.
   */
  @Override
  protected void loadData() {
    if (!isAdded()) {
      return;
    }
    Fragment feed = getCurrentFragment();
    if (feed instanceof FeedFragment) {
      ((FeedFragment) feed).startLoad();
    } else {
      getChildFragmentManager().beginTransaction()
          .replace(R.id.fragment_container, new FeedFragment(), TAG_FEED)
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
    if (getFollowingHome() != null) {
      return getFollowingHome().navigateTo(uri);
    }
    if (!canHandle(uri)) {
      return false;
    }
    startLoad();
    return true;
  }
}
