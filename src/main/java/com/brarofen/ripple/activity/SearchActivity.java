package com.brarofen.ripple.activity;

import android.os.Bundle;

import com.brarofen.ripple.search.fragment.SearchHistoryFragment;
import com.brarofen.ripple_framework.activity.BaseActivity;

/**
 * The search screen: the search bar over the past queries, for the search type of the intent.
 */
public class SearchActivity extends BaseActivity {

  public static final String EXTRA_SEARCH_TYPE = "extra_search_type";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content,
              SearchHistoryFragment.newInstance(getIntent().getIntExtra(EXTRA_SEARCH_TYPE, 0)))
          .commit();
    }
  }
}
