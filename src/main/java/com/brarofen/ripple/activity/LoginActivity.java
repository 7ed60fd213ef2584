/*
 * Opens the account SDK's sign-in or registration screen and acts on its outcome. onCreate adds a
 * listener to the shared WDJAccountManager, opens the account activity on the page chosen by the
 * request code extra, and logs the start of a login task; onDestroy removes the listener. On login
 * or register success the listener logs the task, schedules an alarm and sets RESULT_OK. It then
 * hands the token to the reader's account service when a "from" extra is present, goes home with a
 * cleared stack, or finishes. A non-OK account result finishes the activity.
 */
package com.brarofen.ripple.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.account.AccountManager;
import com.brarofen.account.AccountParams;
import com.brarofen.account.activities.AccountActivity;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.helper.AccountHelper;
import com.brarofen.account.listener.IAccountListener;
import com.brarofen.account.manage.WDJAccountManager;
import com.brarofen.api.ApiRequest;
import com.brarofen.api.Caller;
import com.brarofen.api.PoolContext;
import com.brarofen.base.services.AlarmService;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.page.base.LauncherActivity;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.service.RippleAlarmService;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.log.Logger;

import java.util.Arrays;

public class LoginActivity extends BaseActivity {

  public static final String EXTRA_REQUEST_CODE = "request_code";
  public static final String EXTRA_TO_HOME = "to_home";

  private View loginBtn;
  private View registerBtn;

  /**
   * The same instance added in onCreate is passed to removeListener in onDestroy.
   */
  private AccountListener accountListener = new AccountListener();
  private WDJAccountManager wdjAccountManager;

  /**
   * Opens the sign-in for the reader's login flow, with its source and onboarding lists; a sign-in
   * here signs the reader in.
   */
  public static void launch(Context context, String from, String[] lists, String[] users) {
    // No request code extra is set here, so onCreate falls back to 0 and opens the login page.
    context.startActivity(new Intent(context, LoginActivity.class).putExtra("from", from)
        .putExtra("lists", lists).putExtra("users", users));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rip_activity_login);
    wdjAccountManager = RippleApplication.getInstance().getWdjAccountManager();
    wdjAccountManager.addAccountListener(accountListener);
    AccountParams accountParams =
        new AccountParams("ripple");
    accountParams.setType(AccountParams.Type.SDK);
    accountParams.setShowQQ(true);
    accountParams.setShowSina(true);
    accountParams.setShowWechat(true);
    accountParams.setDefaultTitle(true);
    accountParams.setFullScreen(false);
    // Request code 1 opens the phone registration page, and 0 (also the default) the login page.
    // Any other value leaves the page unset but is still passed on as the request code.
    int requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
    accountParams.setRequestCode(requestCode);
    if (requestCode == 1) {
      accountParams.setPage(AccountParams.Page.TEL_REGISTER);
    } else if (requestCode == 0) {
      accountParams.setPage(AccountParams.Page.LOG_IN);
    }
    AccountHelper.showAccountActivity(this, wdjAccountManager, accountParams, AccountActivity.class);

    CommonDataContext.getInstance().getLogger().logTask(Logger.Module.ACCOUNT, TaskEvent.Action.LOGIN_IN,
        TaskEvent.Status.START, null, null, null);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A non-OK result for request 0 or 1 finishes this activity; OK results leave closing to the
    // account listener.
    if ((requestCode == 0 || requestCode == 1) && resultCode != Activity.RESULT_OK) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    wdjAccountManager.removeListener(accountListener);
  }

  private class AccountListener implements IAccountListener {

    @Override
    public void onLoginSuccess(AccountBean accountBean, LoginType loginType) {
      // A null bean shows a toast and returns before any result is set, so the activity stays
      // open.
      if (accountBean == null) {
        Toast.makeText(LoginActivity.this, R.string.login_error_account_bean_null,
            Toast.LENGTH_SHORT).show();
        return;
      }

      Log.d("account", "onLoginSuccess accountBean=" + accountBean.toString() + " loginType="
          + loginType);
      String source = null;
      // The lower-cased register source name becomes the log detail and stays null when absent;
      // automatic logins are logged as SSO, all others as LOGIN_IN.
      if ((accountBean.getRegisterSource() != null)) {
        source = accountBean.getRegisterSource().name().toLowerCase();
      }
      CommonDataContext
          .getInstance()
          .getLogger()
          .logTask(
              Logger.Module.ACCOUNT,
              loginType == LoginType.AUTO_LOGIN ? TaskEvent.Action.SSO : TaskEvent.Action.LOGIN_IN,
              TaskEvent.Status.END, TaskEvent.Result.SUCCESS, source, null);

      AlarmService.scheduleAlarm(LoginActivity.this, "LOGIN_SUCCESS",
          RippleAlarmService.class);
      // The result is set before every exit path below, so the caller sees success however this
      // activity closes.
      setResult(Activity.RESULT_OK);
      if (signInTheReader()) {
        return;
      }
      // Outside the reader's flow, EXTRA_TO_HOME chooses between going home with a cleared stack
      // and simply finishing.
      if (getIntent().getBooleanExtra(EXTRA_TO_HOME, false)) {
        ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation")).navigateToHomeClearAll(LoginActivity.this);
      } else {
        finish();
      }
    }

    @Override
    public void onFailure(WandouResponse response) {
      // Failure is only logged; a null response logs a null message, and nothing here closes the
      // activity.
      String message = null;
      if (response != null) {
        message = response.getMsg();
      }
      Log.d("account", "onFailure wandouResponse=" + message);
      CommonDataContext
          .getInstance()
          .getLogger()
          .logTask(Logger.Module.ACCOUNT, TaskEvent.Action.LOGIN_IN, TaskEvent.Status.END,
              TaskEvent.Result.FAIL, message, null);
    }

    @Override
    public void onRegisterSuccess(AccountBean accountBean) {
      // Same null handling and exit order as onLoginSuccess, logged as a SIGN_UP task.
      if (accountBean == null) {
        Toast.makeText(LoginActivity.this, R.string.register_error_account_bean_null,
            Toast.LENGTH_SHORT).show();
        return;
      }

      CommonDataContext
          .getInstance()
          .getLogger()
          .logTask(Logger.Module.ACCOUNT, TaskEvent.Action.SIGN_UP, TaskEvent.Status.END,
              TaskEvent.Result.SUCCESS, null, null);

      Log.d("account", "onRegisterSuccess accountBean=" + accountBean.toString());
      AlarmService.scheduleAlarm(LoginActivity.this, "REGISTER_SUCCESS",
          RippleAlarmService.class);
      setResult(Activity.RESULT_OK);
      if (signInTheReader()) {
        return;
      }
      if (getIntent().getBooleanExtra(EXTRA_TO_HOME, false)) {
        ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation")).navigateToHomeClearAll(LoginActivity.this);
      } else {
        finish();
      }
    }

    /**
     * Opened by the reader's login flow: the reader's account is made from the one signed in here
     * (its token), then the flow goes on where it was. False when opened otherwise.
     */
    private boolean signInTheReader() {
      // launch sets the "from" extra, and its presence marks the reader's flow.
      if (!getIntent().hasExtra("from")) {
        return false;
      }
      // Sends the WDJ auth token to /v1/account.login, and finish is called only in the callback.
      // Returning true at once keeps both success handlers from navigating or finishing
      // themselves.
      AccountManager.get().requestAccount(new PoolContext<>(LoginActivity.this),
          new ApiRequest.Builder("/v1/account.login").param("token", wdjAccountManager.getWDJAuth()).build(),
          new Caller(LoginActivity.this, result -> {
            // the reader's login closed behind a "prompt" sign-in: it ends as its own does, the
            // onboarding's lists subscribed and users followed, on the index
            if ("prompt".equals(getIntent().getStringExtra("from"))) {
              AccountManager.get().subscribeOnboard(Arrays.asList(getIntent().getStringArrayExtra("lists")),
                  Arrays.asList(getIntent().getStringArrayExtra("users")));
              LauncherActivity.Companion.start(LoginActivity.this, true);
            }
            finish();
            // The Kotlin lambda passed to Caller must return Unit.
            return kotlin.Unit.INSTANCE;
          }));
      return true;
    }

    @Override
    public void onLogoutSuccess(boolean authExpired) {
      Log.d("account", "onLogoutSuccess authExpired=" + authExpired);
    }

  }

  @Override
  protected void pageLoaded() {
    // Binds page logs to the sign-in page URI and records a page show.
    CommonDataContext.getInstance().getLogger().bindToPage(this, "ripple://account/signin").logPageShow(this);
  }

}
