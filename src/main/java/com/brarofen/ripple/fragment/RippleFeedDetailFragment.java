/*
 * Shows a feed detail page backed by a RippleDetailList built from the content and shown through a
 * ListAdapter. The toolbar container is hidden until a load succeeds, and hidden again on a load
 * error, which also shows the error. On destroy it updates the offline status from the list's
 * model and then clears the list.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.adapter.ListAdapter;
import com.brarofen.ripple.model.RippleDetailList;
import com.brarofen.ripple.util.ExceptionUtil;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.ripple.fragment.FeedDetailFragment;

public class RippleFeedDetailFragment extends FeedDetailFragment {
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (list != null) {
      // The offline status is read from the list before clear empties it.
      RippleApplication.getInstance().getOfflineManager().tryUpdateOfflineStatus(getModelFromList(list));
      ((RippleDetailList) list).clear();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Hidden until the first successful load shows it.
    if (toolbarContainer != null) {
      toolbarContainer.setVisibility(View.GONE);
    }
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<Model> opData) {
    super.onLoadingSuccess(op, opData);
    if (toolbarContainer != null) {
      toolbarContainer.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onLoadingError(DataLoadListener.Op op, Exception e) {
    super.onLoadingError(op, e);
    // The error is shown over this page's root view with the list and operation that failed.
    ExceptionUtil.toastLoadingError((ViewGroup) getView(), e, list, op);
    if (toolbarContainer != null) {
      toolbarContainer.setVisibility(View.GONE);
    }
  }

  @Override
  protected DataList<Model> newDataList(String listUrl) {
    // The list is built from content; listUrl is not used.
    return new RippleDetailList(content);
  }

  protected CommonListAdapter newAdapter() {
    return new ListAdapter();
  }
}
