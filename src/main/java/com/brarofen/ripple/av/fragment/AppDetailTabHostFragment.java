/*
 * Hosts the app detail screen: a header, a footer and three tabs (detail, comments, recommended)
 * inside a scrolling container from the base class. onActivityCreated reads the page params from
 * the arguments and finds the header and footer views in the activity. After the base setup, it
 * binds the header to a footer controller and registers the tab delegates. Comment data passed to
 * dispatchCommentJson is forwarded to every child fragment that can receive it. Switching tabs
 * reopens the scroll container.
 */
package com.brarofen.ripple.av.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.entities.app.AppDetailInfo;
import com.brarofen.ripple.av.detail.AppDetailItem;
import com.brarofen.ripple.av.model.AppDetailPageParams;
import com.brarofen.ripple.av.model.CommentJson;
import com.brarofen.ripple.av.view.AppDetailHeaderView;
import com.brarofen.ripple.fragment.tabhost.BaseDetailTabHostFragment;
import com.brarofen.ripple.view.ScrollDownLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import core.AppDetailController;
import core.AppDetailControllers;
import core.AppDetailHeaderBinder;
import core.CommentJsonReceiver;
import core.TabFragmentDelegate;

public class AppDetailTabHostFragment extends BaseDetailTabHostFragment implements CommentJsonReceiver {
  /**
   * Both status fields below start at INIT.
   */
  enum TabStatus {
    INIT, NO_DATA, NEED_ADD, ALREADY_ADDED
  }

  private AppDetailInfo appDetailInfo;
  private String appType;
  private AppDetailPageParams pageParams;
  private AppDetailHeaderBinder headerController;
  private AppDetailController footerController;
  private AppDetailHeaderView headerView;
  private ViewGroup footerContainer;
  private TabStatus tabStatus = TabStatus.INIT;
  private TabStatus recommendTabStatus = TabStatus.INIT;;

  private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      // A tab switched to shows the header again.
      scrollContainer.setToOpen();
    }
  };

  @Override
  protected int getLayoutId() {
    return R.layout.p4_tab_host_app_detail_layout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Without page params or app info the method calls super and returns, so no header,
    // footer or tabs are set up.
    pageParams = (AppDetailPageParams) getArguments().get("extra_page_params");
    if (pageParams == null || pageParams.appDetailInfo == null) {
      super.onActivityCreated(savedInstanceState);
      return;
    }
    appDetailInfo = pageParams.appDetailInfo;
    appType = appDetailInfo.getAppType();
    // The header and footer are looked up in the activity's layout, not in this fragment's own
    // view.
    headerView = (AppDetailHeaderView) getActivity().findViewById(R.id.header_view);
    footerContainer = (ViewGroup) getActivity().findViewById(R.id.footer_container);
    super.onActivityCreated(savedInstanceState);
    // Header and tabs are set up only after the base class's onActivityCreated has run.
    dispatchReady();
    canDispatch();
  }

  /**
   * Returns no tabs; the tabs actually shown are the ones canDispatch passes to setTabDelegates.
   */
  @Override
  public List<TabFragmentDelegate> getTabDelegates() {
    return Collections.emptyList();
  }

  @Override
  public void onContentReady() {}

  /**
   * Sets the screen title and binds the header to a footer controller built for this app; it is
   * skipped when the fragment has no activity.
   */
  private void dispatchReady() {
    if (getActivity() == null) {
      return;
    }
    getActivity().setTitle(appDetailInfo.getTitle());
    footerController = AppDetailControllers.create(getActivity(), appDetailInfo);
    headerController = new AppDetailHeaderBinder();
    headerController.bind(headerView, footerController);
  }

  private void canDispatch() {
    List<TabFragmentDelegate> delegates = new ArrayList<TabFragmentDelegate>();
    // The detail tab gets a copy of the arguments, so the extra keys added here do not reach the
    // Bundle given to the comments and recommend tabs.
    Bundle bundle = new Bundle(getArguments());
    bundle.putSerializable("extra_detail", appDetailInfo);
    // AppInfoFragment loads the app of its "package_name" argument.
    bundle.putString("package_name", appDetailInfo.getAppLitePackageName());
    // Delegates are added in the order detail, comments, recommended.
    delegates.add(AppDetailItem.DETAIL.newTabFragmentDelegate(bundle));
    delegates.add(AppDetailItem.COMMENTS.newTabFragmentDelegate(getArguments()));
    delegates.add(AppDetailItem.RECOMMEND.newTabFragmentDelegate(getArguments()));
    setTabDelegates(delegates);
    setOnPageChangeListener(pageChangeListener);
  }


  @Override
  public void dispatchCommentJson(CommentJson commentJson) {
    // Only child fragments that implement CommentJsonReceiver get the data; all others are
    // skipped.
    for (Fragment fragment : getChildFragmentManager().getFragments()) {
      if (fragment instanceof CommentJsonReceiver) {
        ((CommentJsonReceiver) fragment).dispatchCommentJson(commentJson);
      }
    }
  }

  /**
   * Both static accessors return the same scroll container inherited from the base class.
   */
  public static ScrollDownLayout getScrollDownLayoutForTabs(AppDetailTabHostFragment fragment) {
    return fragment.scrollContainer;
  }

  public static ScrollDownLayout getScrollDownLayout(AppDetailTabHostFragment fragment) {
    return fragment.scrollContainer;
  }
}
