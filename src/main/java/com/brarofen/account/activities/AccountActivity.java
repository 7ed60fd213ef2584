/*
 * Hosts the account screens as a FragmentActivity that hands its lifecycle callbacks (create,
 * activity result, configuration change, key press, destroy) to AccountActivityUtils, passing
 * itself so the helper can work on this activity. It also implements the two fragment callback
 * interfaces: it closes itself when the account flow reports it has ended, and it tells fragments
 * to hide both the register and the login terms.
 */
package com.brarofen.account.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;

import com.brarofen.account.AccountParams;
import com.brarofen.account.constants.AccountParamConstants;
import com.brarofen.account.fragment.AccountBaseFragment;
import com.brarofen.account.util.AccountActivityUtils;

public class AccountActivity extends FragmentActivity implements
    AccountBaseFragment.IAccountCycleListener, AccountBaseFragment.IAccountViewConfigure {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AccountActivityUtils.onCreate(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    AccountActivityUtils.onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    AccountActivityUtils.onConfigurationChanged(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The helper sees each key event first; only when it returns false does the default handling
    // run, so a key it consumes never reaches the superclass.
    return AccountActivityUtils.onKeyDown(this, keyCode, event) ? true : super.onKeyDown(keyCode,
        event);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Returns true without changing the menu, so the menu is shown exactly as created.
    return true;
  }

  @Override
  public void onDestroy() {
    // The helper's teardown runs while the activity is still intact, before super.onDestroy.
    AccountActivityUtils.onDestroy(this);
    super.onDestroy();
  }

  @Override
  public void onAccountFinish(Context context, AccountParamConstants.FinishType finishType,
      AccountParams params) {
    // Closes the activity for every finish type; finishType and params are not read here.
    finish();
  }

  @Override
  public boolean isShowRegisterTerms() {
    return false;
  }

  @Override
  public boolean isShowLoginTerms() {
    return false;
  }

}
