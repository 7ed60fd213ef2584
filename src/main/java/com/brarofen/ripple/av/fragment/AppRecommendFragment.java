/*
 * Shows a refreshable list of recommended app cards that depends on the signed-in account and the
 * sync setting. It remembers the uid and sync flag from the last reset. onResume refreshes when
 * either has changed, and loadData then resets the loader and clears the list. Each page of
 * results has apps already in the list removed, by package name, before the base class adds it.
 */
package com.brarofen.ripple.av.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;

import java.util.Iterator;
import java.util.List;

import common.AppCardConverter;
import common.AppCardModel;
import core.ConvertingDataLoader;
import core.DataAdapter;
import core.DataLoader;
import core.ListDataAdapter;
import core.RecommendAppsAdapter;
import core.RecommendAppsFetcher;
import core.SyncState;

public class AppRecommendFragment extends NetworkListAsyncloadFragment<AppCardModel> {

  private View noContentLayout;
  private View rootView;
  private TextView noContentMessage;
  private DataLoader<AppCardModel> dataLoader;
  /**
   * Sync flag and account uid as of the last reset, with a null uid stored as empty;
   * isAccountChanged compares the current values against these.
   */
  private boolean lastSyncState = true;
  private String lastUid = "";

  @Override
  protected DataAdapter createAdapter() {
    return createRecommendAdapter();
  }

  @Override
  protected DataLoader<AppCardModel> createDataLoader() {
    dataLoader = new ConvertingDataLoader<AppCardModel>(new RecommendAppsFetcher(), new AppCardConverter());
    return dataLoader;
  }

  protected ListDataAdapter<AppCardModel> createRecommendAdapter() {
    return new RecommendAppsAdapter(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = super.onCreateView(inflater, container, savedInstanceState);
    noContentLayout = root.findViewById(R.id.no_content_layout);
    noContentMessage = (TextView) root.findViewById(R.id.no_content_message);
    return root;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.common_list_layout;
  }

  @Override
  protected void showEmptyView() {
    noContentLayout.setVisibility(View.VISIBLE);
    noContentMessage.setText(R.string.no_suggestion_result_tip);
  }

  @Override
  protected void onDataLoaded(int from, int size, DataLoader.Result<AppCardModel> result) {
    List<AppCardModel> list = getListAdapter().getItems();
    List<AppCardModel> resultList = result.items;
    filterDuplicateApps(list, resultList);
    super.onDataLoaded(from, size, result);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (isAccountChanged()) {
      refresh();
    }
  }

  @Override
  protected void setupView(View view, Bundle savedInstanceState) {
    super.setupView(view, savedInstanceState);
    rootView = view;
  }

  @Override
  protected void loadData() {
    resetState();
    super.loadData();
  }

  private void resetState() {
    // Nothing is reset before the loader exists, or while the account and sync setting match the
    // snapshot.
    if (dataLoader == null || !(isAccountChanged())) {
      return;
    }
    dataLoader.reset();
    getListAdapter().clear();
    // Taking a new snapshot here makes the next isAccountChanged compare against the current
    // account.
    lastSyncState = SyncState.isEnabled();
    String uid = AccountConfig.getWDJUid();
    lastUid = uid == null ? "" : uid;
  }

  private boolean isAccountChanged() {
    String uid = AccountConfig.getWDJUid();
    // A null uid is treated as empty, so null and "" compare equal.
    return lastSyncState != SyncState.isEnabled()
        || lastUid.equals(uid == null ? "" : uid) == false;
  }

  /**
   * Removes from listB, in place, each item whose package name matches any item in listA, at a
   * cost of size A times size B comparisons; a null or empty list on either side leaves listB
   * untouched.
   */
  private void filterDuplicateApps(final List<AppCardModel> listA, final List<AppCardModel> listB) {
    if (listA == null || listB == null || listA.size() == 0 || listB.size() == 0) {
      return;
    }
    Iterator<AppCardModel> iterator = listB.iterator();
    while (iterator.hasNext()) {
      AppCardModel appB = iterator.next();
      for (AppCardModel appA : listA) {
        if (appB.getAppModel().getPackageName().equals(appA.getAppModel().getPackageName())) {
          iterator.remove();
          break;
        }
      }
    }
  }

  @Override
  protected boolean isRefreshEnabled() {
    return true;
  }
}
