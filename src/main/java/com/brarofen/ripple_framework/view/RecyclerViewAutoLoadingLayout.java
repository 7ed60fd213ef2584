package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;

/**
 * The pull-to-refresh frame of a paged list: pulling refreshes the list, scrolling near its end
 * loads the next page, and a list that loaded empty shows the empty layout over it.
 */
public class RecyclerViewAutoLoadingLayout extends SwipeRefreshLayout {

  /**
   * The next page is asked for once the last row shown is this close to the end.
   */
  private static final int LOAD_MORE_THRESHOLD = 2;

  /**
   * Fills in the empty view each time it is shown.
   */
  public interface EmptyViewRender {
    void renderEmptyView(View emptyView);
  }

  private RecyclerView recyclerView;
  private DataList<?> list;
  private boolean loading;
  private int emptyLayout;
  private EmptyViewRender emptyViewRender;
  private View emptyView;

  private final DataLoadListener listener = new DataLoadListener() {
    @Override
    public void onLoadingStart(Op op) {
      loading = true;
    }

    @Override
    public void onLoadingSuccess(Op op, OpData data) {
      if (data == null || !data.intermediate) {
        loading = false;
        setRefreshing(false);
      }
      updateEmptyView();
    }

    @Override
    public void onLoadingError(Op op, Exception error) {
      loading = false;
      setRefreshing(false);
      updateEmptyView();
    }
  };

  public RecyclerViewAutoLoadingLayout(Context context) {
    super(context);
    init();
  }

  public RecyclerViewAutoLoadingLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        if (list != null) {
          list.refresh();
        } else {
          setRefreshing(false);
        }
      }
    });
  }

  public void setSwipeRefreshEnabled(boolean enabled) {
    setEnabled(enabled);
  }

  public void setEmptyLayout(int layoutResId) {
    setEmptyLayout(layoutResId, emptyViewRender);
  }

  public void setEmptyLayout(int layoutResId, EmptyViewRender render) {
    if (emptyView != null) {
      removeView(emptyView);
      emptyView = null;
    }
    emptyLayout = layoutResId;
    emptyViewRender = render;
    updateEmptyView();
  }

  public void setEmptyViewRender(EmptyViewRender render) {
    emptyViewRender = render;
    if (emptyView != null && render != null) {
      render.renderEmptyView(emptyView);
    }
  }

  /**
   * Follows the list shown in the recycler view: its loads end the refresh indicator, and
   * scrolling near its end loads its next page.
   */
  public void setList(RecyclerView recyclerView, DataList<?> list) {
    if (this.list != null) {
      this.list.unregisterDataLoadListener(listener);
    }
    if (this.recyclerView != recyclerView) {
      this.recyclerView = recyclerView;
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
          loadMoreIfNeeded();
        }
      });
    }
    this.list = list;
    loading = false;
    list.registerDataLoadListener(listener);
    updateEmptyView();
  }

  /**
   * Loads the next page when the list has one, none is loading, and the last row shown is near
   * the end.
   */
  public void loadMoreIfNeeded() {
    if (list == null || loading || !list.hasMore() || recyclerView == null
        || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
      return;
    }
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    int last = layoutManager.findLastVisibleItemPosition();
    int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    if (last != RecyclerView.NO_POSITION && last >= count - 1 - LOAD_MORE_THRESHOLD) {
      loading = true;
      list.loadMore();
    }
  }

  private void updateEmptyView() {
    boolean empty = list != null && !loading && list.isContentEmpty() && emptyLayout != 0;
    if (empty) {
      if (emptyView == null) {
        emptyView = LayoutInflater.from(getContext()).inflate(emptyLayout, this, false);
        addView(emptyView);
      }
      if (emptyViewRender != null) {
        emptyViewRender.renderEmptyView(emptyView);
      }
      emptyView.setVisibility(VISIBLE);
    } else if (emptyView != null) {
      emptyView.setVisibility(GONE);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The refresh layout sizes only the list; the empty view takes the same room.
    if (emptyView != null && emptyView.getVisibility() != GONE) {
      emptyView.measure(
          MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
              MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
              MeasureSpec.EXACTLY));
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (emptyView != null && emptyView.getVisibility() != GONE) {
      emptyView.layout(getPaddingLeft(), getPaddingTop(),
          getPaddingLeft() + emptyView.getMeasuredWidth(),
          getPaddingTop() + emptyView.getMeasuredHeight());
    }
  }
}
