package com.brarofen.ripple.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brarofen.account.AccountConfig;
import com.brarofen.ripple.fragment.OnboardFragment;
import com.brarofen.ripple_framework.activity.BaseActivity;

/**
 * Logging in (or registering, as the request code of the intent says) through LoginActivity, then
 * the onboarding pages a newly logged-in user has not seen. A logged-in user started with no
 * request code goes straight to the onboarding. The login's result is this activity's result.
 */
public class OnboardActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      return;
    }
    if (AccountConfig.isLogin() && !getIntent().hasExtra(LoginActivity.EXTRA_REQUEST_CODE)) {
      showOnboard(OnboardFragment.buildOnboardConfig(false));
    } else {
      int requestCode = getIntent().getIntExtra(LoginActivity.EXTRA_REQUEST_CODE, 0);
      Intent intent = new Intent(this, LoginActivity.class);
      intent.putExtra(LoginActivity.EXTRA_REQUEST_CODE, requestCode);
      startActivityForResult(intent, requestCode);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != Activity.RESULT_OK) {
      finish();
      return;
    }
    setResult(Activity.RESULT_OK);
    showOnboard(OnboardFragment.buildOnboardConfig(true));
  }

  private void showOnboard(OnboardFragment.Config config) {
    if (!config.needShow()) {
      finish();
      return;
    }
    OnboardFragment fragment = OnboardFragment.newInstance(config);
    fragment.setOnboardListener(new OnboardFragment.OnboardListener() {
      @Override
      public void onboardMatchingDone() {
      }

      @Override
      public void onboardFinish() {
        finish();
      }
    });
    getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment)
        .commitAllowingStateLoss();
  }
}
