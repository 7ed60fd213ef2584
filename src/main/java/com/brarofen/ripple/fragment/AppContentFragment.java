package com.brarofen.ripple.fragment;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.model.RippleApiDataList;
import com.brarofen.ripple_framework.model.Model;

import java.util.HashMap;
import java.util.Map;

/**
 * Feed list for one app; the package name comes from the "package_name" argument the detail page
 * puts into the content tab.
 */
public class AppContentFragment extends ListFragment {

  @Override
  protected DataList<Model> createFeedRequest(String path) {
    Map<String, String> urlParams = new HashMap<String, String>();
    // Without arguments the request goes out with no "pn" parameter rather than failing.
    if (getArguments() != null) {
      urlParams.put("pn", getArguments().getString("package_name"));
    }
    RippleApiDataList request =
        new RippleApiDataList("http://api.example/api/v2/feed.proto", urlParams);
    return request;
  }

  @Override
  public void onResume() {
    super.onResume();
    // An empty list does a full load; a list that already has data only refreshes when the feed
    // state reports an update (the followed apps changed).
    if (isEmpty()) {
      setRefreshing(false);
      startLoad();
    } else if (RippleApplication.getInstance().getFeedState().needsRefresh()) {
      reload();
    }
  }
}
