package com.brarofen.ripple.av.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.brarofen.R;
import com.brarofen.ripple.av.view.ContentListView;
import com.brarofen.ripple.av.view.FetchMoreFooterView;

import java.util.concurrent.ExecutionException;

import common.CardAdapter;
import common.DataFetcher;
import core.DataAdapter;
import core.DataLoader;
import core.ListDataAdapter;

/**
 * An app-store page listing what its loader pages through: the first page loads with the view,
 * the next ones as the user scrolls to the end (the footer shows loading, then the end), and a
 * refresh starts again from the first page. A first page that comes back empty shows the empty
 * view.
 */
public abstract class NetworkListAsyncloadFragment<T> extends NetworkAsyncLoadFragment {

  /**
   * The views under the list: the loading / end footer, and any a page adds.
   */
  public static class FooterContainer extends LinearLayout {
    public FooterContainer(Context context) {
      super(context);
      setOrientation(VERTICAL);
    }

    public void addFooter(int index, View footer) {
      addView(footer, index);
    }
  }

  private DataAdapter<T> adapter;
  private DataLoader<T> dataLoader;
  private ContentListView listView;
  private FetchMoreFooterView fetchMoreView;
  private SwipeRefreshLayout refreshLayout;
  private boolean loading;
  protected FooterContainer footerContainer;

  /**
   * Takes the pages of the list's loader.
   */
  protected final DataFetcher.Callback<T> dataCallback = new DataFetcher.Callback<T>() {
    @Override
    public void onDataLoaded(int offset, int limit, DataFetcher.Result<T> data) {
      loading = false;
      if (getView() != null) {
        NetworkListAsyncloadFragment.this.onDataLoaded(offset, limit, data);
      }
    }

    @Override
    public void onError(int offset, ExecutionException e) {
      loading = false;
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(false);
      }
    }
  };

  protected abstract DataAdapter<T> createAdapter();

  /**
   * The list's loader; by default it pages through the fetcher of createFetcher.
   */
  protected DataLoader<T> createDataLoader() {
    return new DataLoader<T>(createFetcher(), dataCallback);
  }

  protected DataFetcher<T> createFetcher() {
    throw new IllegalStateException("a list page gives its fetcher or its loader");
  }

  protected DataLoader<T> getAppListLoader() {
    return dataLoader;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.av_common_listview;
  }

  @Override
  protected void setupView(View view, Bundle savedInstanceState) {
    adapter = createAdapter();
    dataLoader = createDataLoader();
    listView = createListView(view);
    footerContainer = new FooterContainer(view.getContext());
    fetchMoreView = FetchMoreFooterView.inflate(listView);
    footerContainer.addFooter(0, fetchMoreView);
    listView.addFooterView(footerContainer, null, false);
    listView.setAdapter(adapter);
    if (isLoadMoreEnabled()) {
      listView.setOnLoadMoreListener(new ContentListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
          loadData();
        }
      });
    }
    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
    if (refreshLayout != null) {
      refreshLayout.setEnabled(isRefreshEnabled());
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          refresh();
        }
      });
    }
    onContentViewCreated(view, savedInstanceState);
  }

  protected ContentListView createListView(View view) {
    return (ContentListView) view.findViewById(R.id.listview);
  }

  protected ContentListView getContentListView() {
    return listView;
  }

  protected void onContentViewCreated(View view, Bundle savedInstanceState) {
  }

  /**
   * Called before each page is asked for.
   */
  protected void onPrepareLoad() {
  }

  /**
   * Asks for the next page, unless one is loading or the list has ended.
   */
  @Override
  protected void loadData() {
    DataLoader<T> loader = getAppListLoader();
    if (loading || !loader.hasMore()) {
      return;
    }
    loading = true;
    onPrepareLoad();
    fetchMoreView.showLoading();
    loader.load(dataCallback);
  }

  /**
   * Loads the list again from its first page.
   */
  public void refresh() {
    getAppListLoader().reset();
    loading = false;
    if (adapter instanceof ListDataAdapter) {
      ((ListDataAdapter<T>) adapter).clear();
    }
    loadData();
  }

  protected void onDataLoaded(int offset, int limit, DataFetcher.Result<T> data) {
    adapter.onDataLoaded(offset, data.items);
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(false);
    }
    if (data.items.isEmpty()) {
      fetchMoreView.showNoMore();
      if (adapter.getCount() == 0) {
        showEmptyView();
      }
    }
  }

  protected void showEmptyView() {
  }

  protected boolean isRefreshEnabled() {
    return false;
  }

  /**
   * Whether the next page loads as the user scrolls to the end.
   */
  protected boolean isLoadMoreEnabled() {
    return true;
  }

  protected ListDataAdapter<T> getListAdapter() {
    return (ListDataAdapter<T>) adapter;
  }

  protected CardAdapter getCardAdapter() {
    return (CardAdapter) adapter;
  }
}
