/*
 * Hosts a SearchResultFragment that fills the content area and passes it the keyword from the
 * intent. On first creation the fragment is built from intent extras, and after recreation the
 * saved instance is recovered. On a new intent the live fragment is reused: its keyword argument
 * is rewritten and refresh is called.
 */
package com.brarofen.ripple.search.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brarofen.ripple.fragment.ListFragment;
import com.brarofen.ripple.search.fragment.SearchResultFragment;
import com.brarofen.ripple_framework.activity.BaseActivity;

public class SearchResultActivity extends BaseActivity {

  public static final String EXTRA_KEYWORD = "extra_keyword";
  public static final String EXTRA_SEARCH_TYPE = "extra_search_type";

  private SearchResultFragment fragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // This restores the instance saved under "search" in onSaveInstanceState, so no new
      // transaction is committed on this path.
      fragment = (SearchResultFragment) getSupportFragmentManager().getFragment(savedInstanceState, "search");
    } else {
      query(getIntent().getStringExtra(EXTRA_KEYWORD),
          getIntent().getIntExtra(EXTRA_SEARCH_TYPE, -1));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (fragment != null) {
      getSupportFragmentManager().putFragment(outState, "search", fragment);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    // Passing -1 keeps the fragment's current tab, so only the keyword changes.
    query(intent.getStringExtra(EXTRA_KEYWORD), -1);
  }

  private void query(String keyword, int searchType) {
    // searchType is ignored when a fragment already exists; it matters only when the fragment is
    // first built.
    if (fragment != null) {
      fragment.getArguments().putString(EXTRA_KEYWORD, keyword);
      fragment.refresh();
    } else {
      loadFragment(keyword, searchType);
    }
  }

  private void loadFragment(String keyword, int searchType) {
    fragment = new SearchResultFragment();
    // The page URI and API URL can be overridden by intent extras, and each falls back to a fixed
    // default when its extra is absent.
    String intentUri = getIntent().getStringExtra("page_intent_uri");
    if (intentUri == null) {
      intentUri = "ripple://search";
    }
    String apiUrl = getIntent().getStringExtra("page_api_url");
    if (apiUrl == null) {
      apiUrl = "http://search.example/api/v2/apps/searchindex.proto";
    }

    Bundle bundle = ListFragment.newBundle(intentUri, apiUrl);
    bundle.putString(EXTRA_KEYWORD, keyword);

    // A negative value means no type was given, so the key is left out and the fragment keeps its
    // default tab.
    if(searchType>=0){
      bundle.putInt(EXTRA_SEARCH_TYPE, searchType);
    }

    fragment.setArguments(bundle);
    getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment)
        .commit();
  }
}
