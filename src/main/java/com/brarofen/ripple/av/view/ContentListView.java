/*
 * The constructor installs one internal scroll listener through super, and the overridden setter
 * only stores the caller's listener, which the internal one forwards every event to after its own
 * check. Load more fires on each stop to idle while the last position is visible, so each stop at
 * the end fires it again.
 */
package com.brarofen.ripple.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The list of an app-store page. When the user scrolls it to its end it asks for more; the scroll
 * listener set on it still hears every scroll.
 */
public class ContentListView extends ListView {

  public interface OnLoadMoreListener {
    void onLoadMore();
  }

  private OnScrollListener onScrollListener;
  private OnLoadMoreListener onLoadMoreListener;

  public ContentListView(Context context) {
    this(context, null);
  }

  public ContentListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // This calls super directly because the override below only stores a listener; going through
    // it would never install this one.
    super.setOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // An empty list never triggers loading. With 20 rows it fires once position 19 is visible.
        if (scrollState == SCROLL_STATE_IDLE && onLoadMoreListener != null
            && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
          onLoadMoreListener.onLoadMore();
        }
        if (onScrollListener != null) {
          onScrollListener.onScrollStateChanged(view, scrollState);
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        if (onScrollListener != null) {
          onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
      }
    });
  }

  @Override
  public void setOnScrollListener(OnScrollListener listener) {
    onScrollListener = listener;
  }

  public void setOnLoadMoreListener(OnLoadMoreListener listener) {
    onLoadMoreListener = listener;
  }
}
