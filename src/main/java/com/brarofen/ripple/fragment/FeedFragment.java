package com.brarofen.ripple.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.activity.TipsActivity;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.ObservableRecyclerView;

import common.ActionBarScrollController;
import common.ApiDataList;
import com.brarofen.nirvana.framework.network.page.DataList;
import common.FeedClickListener;
import common.FeedEmptyViewRender;
import common.FeedProcessor;
import common.FeedRecyclerHelper;
import common.NavigationTarget;
import common.Navigator;
import common.ProtoDataList;

/**
 * Home feed screen built on HomeScrollFragment; it runs without a toolbar and wires its own top
 * bar, action bar and avatar to one shared click listener.
 */
public class FeedFragment extends HomeScrollFragment {

  private View topBar;
  private View actionBar;
  private ActionBarScrollController actionBarHelper;
  private ImageView favButton;
  private View searchView;
  private View storeButton;
  private SimpleDraweeView avatarView;

  public static Bundle createArguments() {
    return ListFragment.buildArguments("ripple://items", "http://service.example/api/v2/apps/box.proto");
  }

  /**
   * Arguments are set in the constructor, so every instance, including one recreated by the
   * system, carries the same item scheme and feed endpoint.
   */
  public FeedFragment() {
    super();
    setArguments(createArguments());
  }


  @Override
  protected int getLayoutId() {
    return R.layout.rip_fragment_feed;
  }

  @Override
  protected boolean hasToolbar() {
    return false;
  }

  @Override
  protected DataList<Model> createDataList(String url) {
    // The url argument is not used; the feed always loads from its fixed endpoint, with
    // FeedProcessor applied to each response.
    ApiDataList loader = new ProtoDataList("http://service.example/api/v2/apps/box.proto");
    loader.setProcessor(new FeedProcessor());
    return loader;
  }

  // Opens the tips screen once and remembers that it was shown.
  public void showTips() {
    // The settings flag is set only after the activity is started, so each call before it is set
    // opens the tips screen again.
    if (!RippleApplication.getInstance().getSettings().isTipsShown()) {
      Intent intent = new Intent(getActivity(), TipsActivity.class);
      getActivity().startActivity(intent);
      RippleApplication.getInstance().getSettings().setTipsShown(true);
    }
  }

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    super.initViews(view, savedInstanceState);
    actionBar = view.findViewById(R.id.action_bar);
    actionBarHelper = new ActionBarScrollController(actionBar);
    // Needs recyclerView, which exists only after super.initViews has run.
    actionBarHelper.attach(recyclerView);

    topBar = view.findViewById(R.id.top_bar);
    favButton = (ImageView) view.findViewById(R.id.fav);
    storeButton = view.findViewById(R.id.show_store);
    searchView = view.findViewById(R.id.search);
    avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
    // The avatar is loaded from whatever account avatar string is current when the views are
    // built; it is not reloaded later in this class.
    Uri uri = Uri.parse(AccountConfig.getWDJAvatar());
    avatarView.setImageURI(uri);

    FeedClickListener clickListener = new FeedClickListener(this);
    topBar.setOnClickListener(clickListener);
    searchView.setOnClickListener(clickListener);
    favButton.setOnClickListener(clickListener);
    storeButton.setOnClickListener(clickListener);
    avatarView.setOnClickListener(clickListener);
    view.findViewById(R.id.feedback).setOnClickListener(clickListener);

    refreshLayout.setEmptyLayout(R.layout.rip_view_feed_empty_tip);
    refreshLayout.setEmptyViewRender(new FeedEmptyViewRender(this));

    listPresenter.getOptions().setFlags(516);
  }

  @Override
  protected RecyclerView.aux createRecyclerHelper() {
    return new FeedRecyclerHelper();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes on every resume while the feed state reports that it needs a refresh.
    if (RippleApplication.getInstance().getFeedState().needsRefresh()) {
      listPresenter.refresh();
    }
  }

  @Override
  public void onLoadingStart(DataLoadListener.Op op) {
    super.onLoadingStart(op);
    // The spinner is shown only when the list is empty, so reloading a filled feed keeps its items
    // visible without a spinner.
    if (dataList.getItems().size() <= 0) {
      refreshLayout.setRefreshing(true);
    }
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op,
      DataLoadListener.Result<Model> result) {
    super.onLoadingSuccess(op, result);
    // Stops the spinner started in onLoadingStart; checking first skips the call when nothing is
    // refreshing.
    if (refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
  }

  @Override
  protected boolean handleMoreClick(View item) {
    Navigator.getInstance().navigate(item, new NavigationTarget("ripple://box"));
    return true;
  }

  /**
   * Static accessors let helper classes outside this file reach private state.
   */
  public static ObservableRecyclerView getRecyclerView(FeedFragment feedFragment) {
    return feedFragment.recyclerView;
  }

  /**
   * Casts without a check, so the recycler view must use a LinearLayoutManager or this throws
   * ClassCastException.
   */
  private void scrollToTop(ObservableRecyclerView recyclerview) {
    ((LinearLayoutManager) recyclerview.getLayoutManager()).scrollToPositionWithOffset(0, 0);
  }

  public static void resetScroll(FeedFragment feedFragment, ObservableRecyclerView recyclerview) {
    feedFragment.scrollToTop(recyclerview);
  }

  public static View getStoreButton(FeedFragment feedFragment) {
    return feedFragment.storeButton;
  }
}
