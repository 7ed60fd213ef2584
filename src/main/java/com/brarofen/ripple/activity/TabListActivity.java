/*
 * Chooses between two fragments. For a local list, it takes the DataList from the retained
 * instance or the object holder, registers it with addList and shows a ListFragment for it;
 * otherwise a TabListFragment loads the api url. The local list is kept across configuration
 * changes through onRetainCustomNonConfigurationInstance.
 */
package com.brarofen.ripple.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.fragment.ListFragment;
import com.brarofen.ripple.fragment.TabListFragment;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.navigation.ObjectHolder;

/**
 * The page at an api url ("page_api_url"), shown as its tabs; or, for a local list
 * ("local_list"), the list handed over through the object holder.
 */
public class TabListActivity extends BaseActivity {

  public static final String EXTRA_PAGE_API_URL = "page_api_url";
  public static final String EXTRA_PAGE_INTENT_URI = "page_intent_uri";
  public static final String EXTRA_LOCAL_LIST = "local_list";

  private DataList localList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String url = getIntent().getStringExtra(EXTRA_PAGE_API_URL);
    Fragment fragment;
    if (getIntent().getBooleanExtra(EXTRA_LOCAL_LIST, false)) {
      // After a configuration change, the retained list comes back here before the holder is
      // asked.
      Object list = getLastCustomNonConfigurationInstance();
      if (!(list instanceof DataList)) {
        list = ((ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder"))
            .takeFromBundle(getIntent().getExtras());
      }
      // If neither source gives a list, there is nothing to show, so the activity closes.
      if (!(list instanceof DataList)) {
        finish();
        return;
      }
      localList = (DataList) list;
      // The page finds the list, kept here under its id (the url it is given).
      addList(localList);
      fragment = new ListFragment();
      // The url serves both as the page's intent uri and as the list's id.
      fragment.setArguments(ListFragment.newBundle(url, url));
    } else {
      fragment = new TabListFragment();
      fragment.setArguments(
          ListFragment.newBundle(getIntent().getStringExtra(EXTRA_PAGE_INTENT_URI), url));
    }
    // The list is registered on every create, but the fragment is added only on a fresh start.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content, fragment)
          .commit();
    }
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    return localList != null ? localList : super.onRetainCustomNonConfigurationInstance();
  }
}
