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
    // Uses add, not replace, so a content_frame that already holds a fragment would get a second
    // one.
    getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new AppRecommendFragment()).commit();
  }
}
