package com.brarofen.ripple.av.activity;

import android.os.Bundle;

import com.brarofen.R;
import com.brarofen.ripple.activity.swipe_back.SwipeBackActivity;
import com.brarofen.ripple.av.fragment.AppRecommendFragment;

import internal.ActivityIntentHelper;

public class AppRecommendActivity extends SwipeBackActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Intent setup runs before the fragment is added.
    ActivityIntentHelper.initialize(this, getIntent());
    setContentView(R.layout.content_frame);
    // Added only on a fresh start; a recreated activity gets its fragment back from the saved state.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new AppRecommendFragment()).commit();
    }
  }
}
