/*
 * Shows must-have apps grouped under sticky list headers. loadData creates the loader on first
 * use, through createDataLoader, which a subclass may override, and asks it for every item at
 * once. The callback puts the items into the CategoryAppsData that backs the adapter, notifies the
 * adapter and restores any list state saved across recreation. setupView must build the list, data
 * source and adapter before results arrive.
 */
package com.brarofen.ripple.av.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.brarofen.R;
import com.brarofen.entities.app.CategoryAppsInfo;
import com.brarofen.ripple.av.view.sticky.StickyListHeadersListView;

import core.CategoryAppsAdapter;
import core.CategoryAppsData;
import core.CategoryAppsLoader;
import core.DataLoader;
import core.ListViewStyler;
import core.MustHaveAppsLoader;

import java.util.concurrent.ExecutionException;

public class AppMustHaveFragment extends NetworkAsyncLoadFragment {
  private StickyListHeadersListView listView;
  private Parcelable listState;
  private CategoryAppsAdapter adapter;
  /**
   * Created lazily by loadData and reused for every later load.
   */
  protected CategoryAppsLoader<CategoryAppsInfo> dataLoader;
  /**
   * Shared with the adapter: the callback writes new items here, then tells the adapter to redraw.
   */
  public CategoryAppsData dataSource;

  private DataLoader.Callback<CategoryAppsInfo> loadCallback = new DataLoader.Callback<CategoryAppsInfo>() {
    @Override
    public void onDataLoaded(int offset, int limit, DataLoader.Result<CategoryAppsInfo> data) {
      // Results arriving before setupView has created the list are dropped.
      if (getListView(AppMustHaveFragment.this) == null) {
        return;
      }
      dataSource.setData(data.items);
      adapter.notifyDataSetChanged();
      // listState comes only from onCreate, so each load after a recreation restores the same
      // saved position.
      if (getListState(AppMustHaveFragment.this) != null) {
        getListView(AppMustHaveFragment.this).onRestoreInstanceState(getListState(AppMustHaveFragment.this));
      }
      if (data.items.isEmpty()) {
        onEmptyView();
      }
    }

    @Override
    public void onError(int offset, ExecutionException e) {
    }
  };

  // Accessors used by the load callback.
  public static Parcelable getListState(AppMustHaveFragment fragment) {
    return fragment.listState;
  }

  public static StickyListHeadersListView getListView(AppMustHaveFragment fragment) {
    return fragment.listView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      listState = savedInstanceState.getParcelable("phoenix.intent.extra.LIST_STATE");
    }
  }

  /**
   * Subclasses can return a different CategoryAppsLoader to show another grouped list.
   */
  protected CategoryAppsLoader<CategoryAppsInfo> createDataLoader() {
    return new MustHaveAppsLoader();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (outState != null && listView != null) {
      outState.putParcelable("phoenix.intent.extra.LIST_STATE", listView.onSaveInstanceState());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void setupView(View view, Bundle savedInstanceState) {
    listView = (StickyListHeadersListView) view.findViewById(R.id.listview);
    ListViewStyler.apply(listView);
    dataSource = new CategoryAppsData();
    // The same padding goes to the adapter and to the top of the list; with clipToPadding off,
    // rows scroll up into that padding instead of being cut off at its edge.
    int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.homepage_cover_panel_padding);
    adapter = new CategoryAppsAdapter(dataSource, 0, padding);
    listView.setAdapter(adapter);
    listView.setPadding(0, padding, 0, 0);
    listView.setClipToPadding(false);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.av_common_sticky_listview_card;
  }

  @Override
  protected void onEmptyView() {}


  @Override
  protected void loadData() {
    if (dataLoader == null) {
      dataLoader = createDataLoader();
    }
    // Offset 0 with a limit of Integer.MAX_VALUE requests every item in one call, so there is no
    // paging.
    dataLoader.load(0, Integer.MAX_VALUE, loadCallback);
  }
}
