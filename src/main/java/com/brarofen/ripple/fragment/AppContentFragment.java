package com.brarofen.ripple.fragment;

import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.model.Model;

import java.util.HashMap;
import java.util.Map;

import common.DataRequest;
import common.FeedRequest;

/**
 * Feed list for one app; the package name comes from the "package_name" argument the detail page
 * puts into the content tab.
 */
public class AppContentFragment extends ListFragment {

  @Override
  protected DataRequest<Model> createFeedRequest(String path) {
    Map<String, String> urlParams = new HashMap<String, String>();
    // Without arguments the request goes out with no "pn" parameter rather than failing.
    if (getArguments() != null) {
      urlParams.put("pn", getArguments().getString("package_name"));
    }
    FeedRequest request =
        new FeedRequest("http://api.example/api/v2/feed.proto", urlParams);
    return request;
  }

  @Override
  public void onResume() {
    super.onResume();
    // An empty list does a full load; a list that already has data only refreshes when the update
    // checker reports an update.
    if (isEmpty()) {
      setRefreshing(false);
      loader.load();
    } else if (RippleApplication.getInstance().getUpdateChecker().hasUpdate()) {
      refresher.load();
    }
  }
}
