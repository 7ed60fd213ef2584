package com.brarofen.ripple.fragment;

import android.os.Bundle;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.model.processor.AppsHomeProcessor;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;

/**
 * The explore tab of the logged-out home (PreviewFragment): the apps of the app index to follow.
 */
public class ExploreFragment extends ListFragment {

  private static final String EXPLORE_URI = "ripple://apps/home";

  public static ExploreFragment newInstance() {
    ExploreFragment fragment = new ExploreFragment();
    Bundle bundle = buildArguments(EXPLORE_URI, Urls.URL_APP_INDEX);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  protected DataList<Model> createDataList(String url) {
    return new RippleApiList(url, new AppsHomeProcessor());
  }

  /**
   * Shows the top of the list.
   */
  public void scrollToTop() {
    if (recyclerView != null) {
      recyclerView.scrollToPosition(0);
    }
  }
}
