/*
 * Builds the home feed: a list fragment whose items come from a RippleApiDataList run through a
 * BoxDataProcessor, under a top bar with avatar, search, favourite, store and feedback buttons.
 * initViews attaches an action-bar scroll controller to the recycler view and loads the account
 * avatar. It also routes every top-bar click through one LoggingClickListener, which navigates
 * through the shared navigation service and logs which element was tapped. onResume shows the tips
 * once and reloads when the app-wide feed state asks for it. The loading callbacks turn the
 * refresh spinner on at start only while the list is empty, and off after a successful load.
 */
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
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.activity.TipsActivity;
import com.brarofen.ripple.model.RippleApiDataList;
import com.brarofen.ripple.model.processor.BoxDataProcessor;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.adapter.decoration.MarginItemDecoration;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.ObservableRecyclerView;
import com.brarofen.ripple_framework.view.RecyclerViewAutoLoadingLayout;

import common.ActionBarScrollController;
import com.brarofen.nirvana.framework.network.page.DataList;

public class FeedFragment extends HomeScrollFragment {

  private View topBar;
  private View actionBar;
  private ActionBarScrollController actionBarHelper;
  private ImageView favButton;
  private View searchView;
  private View storeButton;
  private SimpleDraweeView avatarView;

  /**
   * The second argument only reaches ListFragment's arguments: createDataList below ignores its
   * url parameter and builds the loader on its own fixed endpoint, so changing this value alone
   * does not change what loads.
   */
  public static Bundle createArguments() {
    return ListFragment.buildArguments("ripple://items", "http://service.example/api/v2/apps/box.proto");
  }

  /**
   * Because the arguments are set in the no-argument constructor, every instance built this way
   * carries the feed's route and endpoint without the caller supplying them.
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
    // There is no toolbar; the layout's own action bar and top bar, found in initViews, take its
    // place.
    return false;
  }

  @Override
  protected DataList<Model> createDataList(String url) {
    RippleApiDataList loader = new RippleApiDataList("http://service.example/api/v2/apps/box.proto");
    // The processor is attached before the list is handed back, so every page this loader fetches
    // passes through BoxDataProcessor.
    loader.setProcessor(new BoxDataProcessor());
    return loader;
  }

  // Opens the tips screen once and remembers that it was shown.
  public void showTips() {
    // The flag is written right after launching TipsActivity, not when that screen closes, so a
    // later resume skips the tips even if the user left them at once.
    if (!RippleApplication.getInstance().getCommonPref().isTipsShown()) {
      Intent intent = new Intent(getActivity(), TipsActivity.class);
      getActivity().startActivity(intent);
      RippleApplication.getInstance().getCommonPref().setTipsShown(true);
    }
  }

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    // The parent setup runs first; in HomeScrollFragment it resets the scroll offset and adds its
    // scroll listener before this method reads the inherited recyclerView, refreshLayout and
    // adapter.
    super.initViews(view, savedInstanceState);
    actionBar = view.findViewById(R.id.action_bar);
    actionBarHelper = new ActionBarScrollController(actionBar);
    actionBarHelper.attach(recyclerView);

    topBar = view.findViewById(R.id.top_bar);
    favButton = (ImageView) view.findViewById(R.id.fav);
    storeButton = view.findViewById(R.id.show_store);
    searchView = view.findViewById(R.id.search);
    avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
    // The avatar is loaded from whatever account avatar string is current when the views are
    // built; it is not reloaded later in this class.
    // An account without an avatar keeps the placeholder.
    if (AccountConfig.getWDJAvatar() != null) {
      Uri uri = Uri.parse(AccountConfig.getWDJAvatar());
      avatarView.setImageURI(uri);
    }

    // One listener serves all six views registered below and picks the navigation target by view
    // id; returning true marks a handled redirect that has been logged.
    LoggingClickListener clickListener = new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        // The navigation service is looked up by the key "navigation" on each click rather than
        // held in a field.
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
          // Of the registered views only topBar has no case of its own, so a tap on the bar lands
          // here; returning false skips the redirect log below.
          default:
            // the bar itself: back to the top of the feed
            resetScroll(FeedFragment.this, getRecyclerView(FeedFragment.this));
            return false;
        }
        // The log always uses module BOX, element BUTTON and action REDIRECT; only the element
        // name varies, e.g. a tap on the fav button logs "favorite".
        setLogging(view, Logger.Module.BOX, ViewLogPackage.Element.BUTTON,
            ViewLogPackage.Action.REDIRECT, element, null);
        return true;
      }
    };
    topBar.setOnClickListener(clickListener);
    searchView.setOnClickListener(clickListener);
    favButton.setOnClickListener(clickListener);
    storeButton.setOnClickListener(clickListener);
    avatarView.setOnClickListener(clickListener);
    view.findViewById(R.id.feedback).setOnClickListener(clickListener);

    // When the feed loads with no items, the empty tip's go_to_see button fakes a tap on the store
    // button, so it takes the same navigate-and-log path as case R.id.show_store.
    refreshLayout.setEmptyLayout(R.layout.rip_view_feed_empty_tip);
    refreshLayout.setEmptyViewRender(new RecyclerViewAutoLoadingLayout.EmptyViewRender() {
      @Override
      public void renderEmptyView(View emptyView) {
        emptyView.findViewById(R.id.go_to_see).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            getStoreButton(FeedFragment.this).performClick();
          }
        });
      }
    });

    ((RipplePageContext) adapter.getPageContext()).setDetailFlags(516);
  }

  @Override
  protected RecyclerView.ItemDecoration createRecyclerHelper() {
    // The feed's cards stand apart by the medium margin.
    int margin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
    return new MarginItemDecoration(LinearLayoutManager.VERTICAL, 0, margin);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The feed is the home of a logged-in user: the first time it shows, after a login, so do the
    // tips.
    showTips();
    // The feed state is shared through RippleApplication; when it reports needsRefresh the whole
    // list is reloaded on each resume.
    if (RippleApplication.getInstance().getFeedState().needsRefresh()) {
      reload();
    }
  }

  @Override
  public void onLoadingStart(DataLoadListener.Op op) {
    super.onLoadingStart(op);
    // The spinner is forced on only while no items are shown; a load that starts with items
    // already on screen runs without it.
    if (dataList.getItems().size() <= 0) {
      refreshLayout.setRefreshing(true);
    }
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op,
      DataLoadListener.OpData<Model> result) {
    super.onLoadingSuccess(op, result);
    // Only the success path switches the spinner off in this class.
    if (refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
  }

  @Override
  protected boolean handleMoreClick(View item) {
    // Every more-click opens the box route through a redirect intent, whichever item was tapped,
    // and returns true to mark the click handled.
    NavigationManager nm =
        (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
    getActivity().startActivity(nm.buildRedirectIntent(getActivity(), Uri.parse("ripple://box"), null));
    return true;
  }

  /**
   * Casts the inherited recyclerView, so the layout must supply an ObservableRecyclerView or this
   * throws ClassCastException.
   */
  public static ObservableRecyclerView getRecyclerView(FeedFragment feedFragment) {
    return (ObservableRecyclerView) feedFragment.recyclerView;
  }

  /**
   * Position 0 with offset 0 puts the first item flush at the top; the cast requires a
   * LinearLayoutManager.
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
