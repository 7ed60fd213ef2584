package com.brarofen.ripple.av.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An app-store page whose content comes from the network: its layout (getLayoutId) is set up by
 * setupView, then loadData starts the load.
 */
public abstract class NetworkAsyncLoadFragment extends Fragment {

  protected abstract int getLayoutId();

  protected abstract void loadData();

  protected void setupView(View view, Bundle savedInstanceState) {
  }

  /**
   * The load brought nothing to show.
   */
  protected void onEmptyView() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(getLayoutId(), container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupView(view, savedInstanceState);
    loadData();
  }
}
