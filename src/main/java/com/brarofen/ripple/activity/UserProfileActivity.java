/*
 * Hosts a new UserProfileFragment in the content frame, committed with a plain commit every time
 * the activity is created, recreation included.
 */
package com.brarofen.ripple.activity;

import android.os.Bundle;

import com.brarofen.ripple.fragment.UserProfileFragment;
import com.brarofen.ripple_framework.activity.BaseActivity;

public class UserProfileActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UserProfileFragment fragment = new UserProfileFragment();
    getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment).commit();
  }
}
