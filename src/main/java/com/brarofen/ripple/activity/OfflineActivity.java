/*
 * Shows an OfflinedFragment in the content view; the activity adds nothing beyond hosting it.
 */
package com.brarofen.ripple.activity;

import android.os.Bundle;

import com.brarofen.ripple.fragment.OfflinedFragment;
import com.brarofen.ripple_framework.activity.BaseActivity;

/**
 * The content kept for reading offline.
 */
public class OfflineActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A saved state means the fragment was restored with the activity, so none is added.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content, new OfflinedFragment())
          .commit();
    }
  }
}
