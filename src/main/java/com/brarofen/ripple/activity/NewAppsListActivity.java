/*
 * Fills the content view with the fragment that NewAppsListFragment.newInstance builds; the
 * activity itself only hosts it.
 */
package com.brarofen.ripple.activity;

import android.os.Bundle;

import com.brarofen.ripple.fragment.NewAppsListFragment;
import com.brarofen.ripple_framework.activity.BaseActivity;

/**
 * The apps to discover: the topics and the sections of apps.
 */
public class NewAppsListActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only on a fresh start, so a restored fragment is not replaced by a new one.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content, NewAppsListFragment.newInstance())
          .commit();
    }
  }
}
