/*
 * Shows one feed's detail as a card list whose data comes from a DetailList built on the model
 * that the parent pager host hands over in onCreate. Once the view exists, an action bar presenter
 * is made in the toolbar container. Each successful load binds that presenter to the loaded feed,
 * or to the handed-over one when none was loaded, and onDestroyView unbinds it. The page is logged
 * under the feed's id, and swipe-to-refresh is turned off.
 */
package com.brarofen.ripple_framework.ripple.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.fragment.BaseListFragment;
import com.brarofen.ripple_framework.fragment.IDetailPageHost;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.CardPresenterFactory;
import com.brarofen.ripple_framework.ripple.model.DetailList;
import com.brarofen.ripple_framework.util.DisplayUtil;
import com.brarofen.ripple_framework.view.layoutmanager.ScrollbarLayoutManager;

/**
 * A feed's detail page in the detail pager: the feed's cards, under a blank top through which the
 * page below shows, with the feed's action bar once it is loaded.
 */
public class FeedDetailFragment extends BaseListFragment {

  /**
   * The height of the blank top of the cards, in pixels.
   */
  public static final int RECYCLERVIEW_MARGIN_TOP =
      (int) DisplayUtil.dpToPx(CommonDataContext.getInstance().getContext(), 80);

  /** The feed, as the pager handed it over. */
  protected Model content;
  private CardPresenter actionBarPresenter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Outside a detail host, content stays null; initializePageUri then returns false, and the
    // DetailList is built on a null model.
    if (getParentFragment() instanceof IDetailPageHost) {
      content = ((IDetailPageHost) getParentFragment()).fetchModel(this);
    }
    viewConfig.swipeRefresh = false;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.rip_feed_detail_fragment;
  }

  @Override
  protected LinearLayoutManager getLayoutManager() {
    return new ScrollbarLayoutManager(getActivity());
  }

  @Override
  protected void onViewCreatedInner(View view, Bundle savedInstanceState) {
    super.onViewCreatedInner(view, savedInstanceState);
    // A layout without a toolbar container gets no action bar, and the later binds are skipped.
    if (toolbarContainer != null) {
      actionBarPresenter = CardPresenterFactory.createActionBarPresenter((ViewGroup) toolbarContainer);
    }
  }

  @Override
  protected DataList<Model> newDataList(String listUrl) {
    // The list url is ignored: the list is keyed on the feed model, not on an API url.
    return new DetailList(content);
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<Model> opData) {
    super.onLoadingSuccess(op, opData);
    if (actionBarPresenter != null && list != null) {
      // This runs after super, so a DetailList already holds the model it just loaded.
      actionBarPresenter.bind(getModelFromList(list));
    }
  }

  @Override
  protected boolean initializePageUri(View view) {
    if (content == null) {
      return false;
    }
    CommonDataContext.getInstance().getLogger()
        .bindToPage(view, String.format("ripple://items/%d", content.getId()));
    return true;
  }

  /**
   * The feed the list shows: as loaded, or as handed over.
   */
  protected Model getModelFromList(DataList<Model> list) {
    // A loaded model is preferred, because DetailList replaces its model with the fetched feed.
    return list instanceof DetailList && ((DetailList) list).getModel() != null
        ? ((DetailList) list).getModel() : content;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (actionBarPresenter != null) {
      actionBarPresenter.unbind();
      // Clearing the presenter makes a load that finishes after the view is gone skip the bind.
      actionBarPresenter = null;
    }
  }
}
