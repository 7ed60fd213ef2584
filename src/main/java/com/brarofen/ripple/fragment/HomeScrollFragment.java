/*
 * Adds a running vertical scroll offset to ListFragment. initViews zeroes the offset and adds a
 * RecyclerView scroll listener that adds each dy to it. When a ScrollListener is set, that
 * listener gets both the raw delta and the new total. The default data list is a plain
 * RippleApiDataList on the given URL.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.base.log.Log;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple.model.RippleApiDataList;

import com.brarofen.nirvana.framework.network.page.DataList;

/**
 * List fragment that keeps a running vertical scroll offset and hands its scroll events to
 * its scroll listener.
 */
public class HomeScrollFragment extends ListFragment {

  public interface ScrollListener {
    void onScrollChanged(int dx, int dy);

    void onScrollChanged(int scrollY);
  }

  /**
   * Sum of every dy reported since the last initViews, e.g. scrolls of 30 then -10 leave 20.
   */
  private int scrollOffset = 0;
  private ScrollListener scrollListener;

  /**
   * Returns the updated sum, which the scroll callback passes on as the total.
   */
  public static int addScrollOffset(HomeScrollFragment fragment, int delta) {
    return fragment.scrollOffset += delta;
  }

  public static ScrollListener getScrollListener(HomeScrollFragment fragment) {
    return fragment.scrollListener;
  }

  public static int scrollOffsetOf(HomeScrollFragment fragment) {
    return fragment.scrollOffset;
  }

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    super.initViews(view, savedInstanceState);
    // The offset is reset here so a rebuilt view starts counting from zero instead of adding to
    // the old view's total.
    scrollOffset = 0;
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int offset = addScrollOffset(HomeScrollFragment.this, dy);
        ScrollListener listener = getScrollListener(HomeScrollFragment.this);
        if (listener != null) {
          // The delta is reported first, then the new total.
          listener.onScrollChanged(dx, dy);
          listener.onScrollChanged(offset);
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d("tips", "on resume");
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.d("tips", "on start");
  }

  @Override
  protected DataList<Model> createDataList(String url) {
    // No processor is set here, unlike the subclasses that attach one.
    return new RippleApiDataList(url);
  }

  public int getScrollOffset() {
    return scrollOffset;
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op,
      DataLoadListener.OpData<Model> result) {
    super.onLoadingSuccess(op, result);
  }
}
