/*
 * Shows a refreshable, pageable list of app cards for one award category, built on the shared
 * network list fragment. onCreate can replace the default award type with the "award_type"
 * argument. createDataLoader builds its fetcher from whatever type is set when it runs.
 */
package com.brarofen.ripple.av.fragment;

import android.os.Bundle;

import com.brarofen.ripple.av.delegate.GetCommonAppsDelegate;

import common.AppCardConverter;
import common.AppCardModel;
import core.AwardAppsAdapter;
import core.CommonAppsFetcher;
import core.ConvertingDataLoader;
import core.DataAdapter;
import core.DataLoader;
import core.ListDataAdapter;

public class AppAwardFragment extends NetworkListAsyncloadFragment<AppCardModel> {

  private GetCommonAppsDelegate.CommonType awardType =
      GetCommonAppsDelegate.CommonType.APP_AWARD;// default type is App Award

  @Override
  protected DataAdapter createAdapter() {
    return createAwardAdapter();
  }

  @Override
  protected DataLoader<AppCardModel> createDataLoader() {
    // Raw items come from a fetcher bound to the current award type, and each is turned into an
    // AppCardModel by AppCardConverter.
    return new ConvertingDataLoader<AppCardModel>(new CommonAppsFetcher(awardType), new AppCardConverter());

  }

  /**
   * createAdapter delegates here, so a subclass can override this to supply another list adapter.
   */
  protected ListDataAdapter<AppCardModel> createAwardAdapter() {
    return new AwardAppsAdapter(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null && getArguments().containsKey("award_type")) {
      // Replaces the default only when the "award_type" argument is present.
      awardType =
          (GetCommonAppsDelegate.CommonType) getArguments()
              .getSerializable("award_type");
    }
  }

  @Override
  protected boolean isLoadMoreEnabled() {
    return true;
  }

  /**
   * An empty result adds no view of its own.
   */
  @Override
  protected void showEmptyView() {}

  @Override
  protected boolean isRefreshEnabled() {
    return true;
  }
}
