/*
 * Shows offline content behind the login gate. While logged out it uses the parent's login
 * placeholder with its own tip text and icon. Once logged in it loads an OfflinedList processed by
 * BoxOfflineProcessor. The constructor fixes the list URI in the arguments, and the adapter's page
 * context turns off follow support.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.brarofen.R;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.model.OfflinedList;
import com.brarofen.ripple.model.processor.BoxOfflineProcessor;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.model.Model;

public class OfflinedFragment extends NeedLoginFragment {

  public OfflinedFragment() {
    // The arguments are set in the constructor, so every instance, including one created by the
    // framework through the empty constructor, carries the URI.
    Bundle bundle = ListFragment.newBundle("ripple://box/offlined");
    setArguments(bundle);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    toolbar.setTitle(R.string.offline_content);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.rip_recycler_view_with_toolbar;
  }

  protected DataList<Model> newDataList(String listUrl) {
    DataList<Model> dataList;
    // The parent's branch is taken only while logged out, so this gives the placeholder; the
    // logged-in case always builds the offline list here.
    if (needLogin()) {
      dataList = super.newDataList(listUrl);
    } else {
      dataList = new OfflinedList();
      dataList.setProcessor(new BoxOfflineProcessor());
    }
    return dataList;
  }

  @Override
  protected String getEmptyTip() {
    return getString(R.string.empty_title_to_login_offline);
  }

  @Override
  protected String getEmptyImage() {
    return "res:///2130838009";
  }

  @Override
  protected CommonListAdapter newAdapter() {
    CommonListAdapter adapter = super.newAdapter();
    ((RipplePageContext)adapter.getPageContext()).setProviderSupportFollow(false);
    return adapter;
  }
}
