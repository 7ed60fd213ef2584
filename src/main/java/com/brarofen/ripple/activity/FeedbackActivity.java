/*
 * Puts the feedback fragment into the activity's content view and passes the starting intent's
 * extras on to it unchanged as its arguments.
 */
package com.brarofen.ripple.activity;

import android.os.Bundle;

import com.brarofen.R;
import com.brarofen.ripple.fragment.FeedbackFragment;
import com.brarofen.ripple_framework.activity.BaseActivity;

/**
 * Hosts the feedback page, {@link FeedbackFragment}, with the intent's extras as its arguments.
 */
public class FeedbackActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.feedback);
    // Only on a fresh start: after recreation the fragment manager restores the fragment itself,
    // and adding another would stack a duplicate.
    if (savedInstanceState == null) {
      FeedbackFragment fragment = new FeedbackFragment();
      fragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
          .commit();
    }
  }
}
