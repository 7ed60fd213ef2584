package com.brarofen.ripple.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The home of a logged-in user: the feed of the box under a bar with the user's avatar (the
 * profile), search, favourites, the new apps and feedback.
 */
public class HomeFragment extends BaseHomeFragment {

  private static final String BOX_URI = "ripple://box";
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
    View bar = ViewUtils.inflate(toolbar, R.layout.rip_toolbar_menu_feed);
    toolbar.addView(bar);
    SimpleDraweeView avatar = (SimpleDraweeView) bar.findViewById(R.id.avatar);
    if (AccountConfig.getWDJAvatar() != null) {
      avatar.setImageURI(Uri.parse(AccountConfig.getWDJAvatar()));
    }
    LoggingClickListener clickListener = new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        NavigationManager nm =
            (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
        String element;
        switch (view.getId()) {
          case R.id.avatar:
            nm.navigateToUserProfile(getActivity());
            element = "profile";
            break;
          case R.id.search:
            nm.navigateToSearch(getActivity());
            element = "search";
            break;
          case R.id.fav:
            nm.navigateToFavorite(getActivity());
            element = "favorite";
            break;
          case R.id.show_store:
            nm.navigateToNewApps(getActivity());
            element = "new_app";
            break;
          case R.id.feedback:
            nm.navigateToFeedback(getActivity());
            element = "feedback";
            break;
          default:
            // the bar itself: back to the top of the feed
            Fragment feed = getCurrentFragment();
            if (feed instanceof FeedTabFragment) {
              ((FeedTabFragment) feed).scrollToTop();
            }
            return false;
        }
        setLogging(view, Logger.Module.BOX, ViewLogPackage.Element.BUTTON,
            ViewLogPackage.Action.REDIRECT, element, null);
        return true;
      }
    };
    for (int id : new int[] {R.id.avatar, R.id.search, R.id.fav, R.id.show_store, R.id.feedback}) {
      bar.findViewById(id).setOnClickListener(clickListener);
    }
    toolbar.setOnClickListener(clickListener);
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
    if (feed instanceof FeedTabFragment) {
      ((FeedTabFragment) feed).startLoad();
    } else {
      getChildFragmentManager().beginTransaction()
          .replace(R.id.fragment_container,
              FeedTabFragment.newInstance(BOX_URI, Urls.URL_APP_BOX, FeedTabFragment.FeedTypeFilter.ALL),
              TAG_FEED)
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
