/*
 * Shows an app's detail page: a header and main button bound to the app's model, a follow toggle,
 * and a row of tabs. onCreate reads the model, onViewCreated binds the views and tags the page for
 * logging, and onActivityCreated builds the tabs after the base class has set up its layout. Page
 * selection and readiness calls are passed on to the current tab's fragment when it implements
 * TabPage.
 */
package com.brarofen.ripple.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.logv3.toolkit.UriSegment;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.av.detail.AppInfoFragment;
import com.brarofen.ripple.follow3.FollowManager;
import com.brarofen.ripple.fragment.tabhost.BaseDetailTabHostFragment;
import com.brarofen.ripple.presenter.factory.DetailPresenterFactory;
import com.brarofen.ripple_framework.adapter.TabFragmentAdapter;
import com.brarofen.ripple_framework.view.CheckedImageView;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.StatefulButton;

import java.util.ArrayList;
import java.util.List;

import common.LogContentBuilder;
import common.TabPage;

import org.apache.http.message.BasicNameValuePair;

/**
 * App Detail Page
 */

@Deprecated
public class AppOldDetailFragment extends BaseDetailTabHostFragment implements TabPage {

  /**
   * Read once in onCreate; view binding, logging and the tab arguments all read it afterwards.
   */
  private Model appModel;
  private StatefulButton mainButton;
  private CheckedImageView followView;

  // Accessors of the follow view and the app's model.
  public static CheckedImageView getFollowView(AppOldDetailFragment fragment) {
    return fragment.followView;
  }

  public static Model getAppModel(AppOldDetailFragment fragment) {
    return fragment.appModel;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The model comes in the "model" argument its activity sets; appModel is set here so that
    // every later lifecycle step can use it.
    appModel = getArguments().getParcelable("model");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    DetailPresenterFactory
        .createAppDetailHeaderPresenter((ViewGroup) view.findViewById(R.id.header_view))
        .bind(appModel);

    mainButton = (StatefulButton) view.findViewById(R.id.main_button);

    followView = (CheckedImageView) view.findViewById(R.id.follow);
    // Held in a final local so the click listener below can reach the same manager.
    final FollowManager favoriteModelList = RippleApplication.getInstance().getFollowManager();
    // The starting state reflects whether the manager already has this app's package name.
    followView.setChecked(favoriteModelList.has(appModel.getAppDetail().package_name));
    followView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The view is toggled first, so setFollowed receives the state after the click.
        followView.toggle();
        favoriteModelList.setFollowed(appModel, followView.isChecked());
      }
    });

    // Paired with unbind in onDestroyView.
    mainButton.bind(appModel);

    // The page URI carries the package name as its "id" parameter.
    LogManager
        .getLogger()
        .setPageUriTag(view, new UriSegment("ripple://app/detail"),
            new BasicNameValuePair("id", String.valueOf(appModel.getAppDetail().package_name)))
        .setContentPackageTag(view, LogContentBuilder.build(appModel));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Context context = getActivity();

    List<TabFragmentAdapter.TabFragmentData> tabItems =
        new ArrayList<TabFragmentAdapter.TabFragmentData>();
    // One Bundle is shared by the content and detail tabs; the comment tab gets no arguments.
    Bundle args = new Bundle();
    args.putString("package_name", appModel.getAppDetail().package_name);
    // This flag decides both the content tab and the follow view. When true the tabs are content,
    // detail, comment; when false only detail and comment, and the follow view is hidden.
    boolean hasContent = appModel.supportRipple();
    if (hasContent)
      tabItems.add(new TabFragmentAdapter.TabFragmentData(context.getString(R.string.content),
          AppContentFragment.class, "ripple://app/content", args));
    // followView was found in onViewCreated, which runs before onActivityCreated.
    followView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
    tabItems.add(new TabFragmentAdapter.TabFragmentData(context.getString(R.string.detail),
        AppInfoFragment.class, "ripple://app/detail", args));
    tabItems.add(new TabFragmentAdapter.TabFragmentData(context.getString(R.string.comment),
        AppRecommendFragment.class, "ripple://app/comment"));

    setTabs(tabItems);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the binding made in onViewCreated.
    mainButton.unbind();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.rip_app_detail_tab_host_layout;
  }

  @Override
  public void onPageSelected() {
    // Without an adapter there are no tab fragments to forward to.
    if (adapter == null) {
      return;
    }
    // Only the fragment at the pager's current position is notified.
    Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
    if (fragment instanceof TabPage) {
      ((TabPage) fragment).onPageSelected();
    }
  }

  /**
   * The base class calls this once content is ready; this page takes no action then.
   */
  @Override
  public void onContentReady() {
  }

  /**
   * Forwards readiness the same way onPageSelected forwards selection.
   */
  @Override
  public void dispatchReady() {
    if (adapter == null) {
      return;
    }
    Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
    if (fragment instanceof TabPage) {
      ((TabPage) fragment).dispatchReady();
    }
  }
}
