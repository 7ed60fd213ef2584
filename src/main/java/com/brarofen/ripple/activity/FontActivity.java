/*
 * Fills the activity's content view with a FontFragment, which does all the choosing.
 */
package com.brarofen.ripple.activity;

import android.os.Bundle;

import com.brarofen.ripple.fragment.FontFragment;
import com.brarofen.ripple_framework.activity.BaseActivity;

/**
 * Choosing the text size of the articles.
 */
public class FontActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Skipped on recreation, when the restored fragment is already in place.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content, new FontFragment())
          .commit();
    }
  }
}
