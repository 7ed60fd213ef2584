package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.fragment.BaseListFragment;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.RecyclerViewAutoLoadingLayout;

import common.DataObservable;

/**
 * A page of Ripple showing a paged list of cards, with the adapter the app makes for lists. When
 * it comes on top of the home (the launch screen gone), it logs its page shown.
 * <p>
 * The older pages call it by other names than BaseListFragment's: buildArguments, getLayoutId,
 * hasToolbar, createDataList / createFeedRequest, initViews, createRecyclerHelper, dataList,
 * refreshLayout, isEmpty, setRefreshing, reload, onDataListCreated, listPresenter (hands on each loaded
 * list), setOverlay.
 * Each hands on to (or is) the member of BaseListFragment that does the work.
 */
public class ListFragment extends BaseListFragment implements IPage {

  /** The pulled list's layout (the list's refresh and empty views). */
  protected RecyclerViewAutoLoadingLayout refreshLayout;
  /** The list shown. */
  protected DataList<Model> dataList;
  /** Hands the list to its observers each time a page of it has loaded. */
  protected final DataObservable listPresenter = new DataObservable();
  /** Whether the page lies over another page. */
  private boolean overlay;

  public static Bundle buildArguments(String uri, String url) {
    return newBundle(uri, url);
  }

  @Override
  public void shown() {
    pageLoaded();
  }

  @Override
  protected int getLayoutResId() {
    return getLayoutId();
  }

  protected int getLayoutId() {
    return super.getLayoutResId();
  }

  /**
   * Whether the page shows its toolbar.
   */
  protected boolean hasToolbar() {
    return true;
  }

  @Override
  protected DataList<Model> newDataList(String url) {
    return createDataList(url);
  }

  protected DataList<Model> createDataList(String url) {
    return createFeedRequest(url);
  }

  protected DataList<Model> createFeedRequest(String url) {
    return super.newDataList(url);
  }

  @Override
  protected RecyclerView.ItemDecoration getItemDecoration() {
    return createRecyclerHelper();
  }

  protected RecyclerView.ItemDecoration createRecyclerHelper() {
    return super.getItemDecoration();
  }

  @Override
  protected void onViewCreatedInner(View view, Bundle savedInstanceState) {
    refreshLayout = recyclerViewLayout;
    if (!hasToolbar()) {
      View bar = toolbarContainer != null ? toolbarContainer : toolbar;
      if (bar != null) {
        bar.setVisibility(View.GONE);
      }
    }
    initViews(view, savedInstanceState);
  }

  /**
   * The page's turn once the views are found and the adapter is made, before the list is shown.
   */
  protected void initViews(View view, Bundle savedInstanceState) {
  }

  public void setOverlay(boolean overlay) {
    this.overlay = overlay;
  }

  public boolean isOverlay() {
    return overlay;
  }

  @Override
  public void setList(DataList<Model> list) {
    dataList = list;
    super.setList(list);
    onDataListCreated(list);
  }

  /**
   * The list the page shows is made.
   */
  protected void onDataListCreated(DataList pageLoader) {
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<Model> opData) {
    super.onLoadingSuccess(op, opData);
    listPresenter.notifyObservers(dataList);
  }

  /**
   * Whether the list holds nothing.
   */
  protected boolean isEmpty() {
    return dataList == null || dataList.isContentEmpty();
  }

  protected void setRefreshing(boolean refreshing) {
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(refreshing);
    }
  }

  /**
   * Loads the list again from its first page.
   */
  public void reload() {
    startLoad();
  }

  /**
   * A "more" item of the list was clicked; true when the page opened what it leads to.
   */
  protected boolean handleMoreClick(View item) {
    return false;
  }
}
