package com.brarofen.ripple.fragment;

import android.os.Bundle;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.model.processor.BoxDataProcessor;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;

/**
 * The feed of the user's box, showing the kind of feeds its filter names.
 */
public class FeedTabFragment extends ListFragment {

  private static final String EXTRA_FILTER = "feed_filter";

  /**
   * Which feeds of the box are shown.
   */
  public enum FeedTypeFilter {
    ALL, IMAGE, VIDEO, TEXT
  }

  public static FeedTabFragment newInstance(String uri, String url, FeedTypeFilter filter) {
    FeedTabFragment fragment = new FeedTabFragment();
    Bundle bundle = ListFragment.newBundle(uri, url);
    bundle.putString(EXTRA_FILTER, filter.name());
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  protected DataList<Model> newDataList(String url) {
    BoxDataProcessor processor = new BoxDataProcessor();
    String filter = getArguments() == null ? null : getArguments().getString(EXTRA_FILTER);
    processor.setFilter(filter == null ? FeedTypeFilter.ALL : FeedTypeFilter.valueOf(filter));
    return new RippleApiList(url, processor);
  }

  /**
   * Shows the top of the feed.
   */
  public void scrollToTop() {
    if (recyclerView != null) {
      recyclerView.scrollToPosition(0);
    }
  }
}
