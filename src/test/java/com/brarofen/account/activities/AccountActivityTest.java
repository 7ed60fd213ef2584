/*
 * Opens the account screen through AccountHelper.showAccountActivity and builds it from the intent
 * that call started, then submits the login form against the rule's local server. setUp seeds one
 * account and registers a login listener and an account listener, both appending to one event
 * list. The tests wait for the screen to finish or for the failure dialog, then compare the
 * recorded events in order.
 */
package com.brarofen.account.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.brarofen.account.AccountParams;
import com.brarofen.account.R;
import com.brarofen.account.constants.AccountParamConstants;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.fragment.AccountLoginFragment;
import com.brarofen.account.helper.AccountHelper;
import com.brarofen.account.listener.IAccountListener;
import com.brarofen.account.listener.OnLoginListener;
import com.brarofen.account.manage.WDJAccountManager;
import com.brarofen.account.widget.AccountBaseAlertDialog;
import com.brarofen.standin.StandInRule;
import com.brarofen.standin.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.brarofen.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screen as the app opens it (AccountHelper.showAccountActivity): its login form
 * signs in against the stand-in server, or shows the server's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

  /**
   * The rule runs the local server and owns its files for one test.
   */
  @Rule public StandInRule server = new StandInRule();

  private WDJAccountManager manager;
  /**
   * Both listeners append here, so the assertions check the order of the callbacks as well as
   * their content.
   */
  private final List<String> events = new ArrayList<String>();
  // Login listeners are held weakly: the test keeps this one.
  private final OnLoginListener onLoginListener = new OnLoginListener() {
    @Override
    public void onLoginFinished(AccountParamConstants.FinishType finishType) {
      events.add("finished " + finishType);
    }
  };

  @Before
  public void setUp() throws Exception {
    // One line per account in name=password form; only this account can log in.
    server.write("accounts.properties", "alice@mail.example=secret123\n");
    Application app = RuntimeEnvironment.getApplication();
    AccountHelper.init(app, AccountParams.Type.SDK);
    manager = new WDJAccountManager("ripple_android", "123", null, null);
    // The listener must be registered before the screen opens, so the screen's login reaches it.
    manager.registerLoginListener(onLoginListener);
    manager.addAccountListener(new IAccountListener() {
      @Override
      public void onLoginSuccess(AccountBean accountBean, LoginType loginType) {
        events.add("login " + accountBean.getUsername());
      }

      @Override
      public void onRegisterSuccess(AccountBean accountBean) {}

      @Override
      public void onLogoutSuccess(boolean authExpired) {}

      @Override
      public void onFailure(WandouResponse wandouResponse) {
        // Records the server's numeric error so the refusal test can compare it with the server's
        // code.
        events.add("failure " + wandouResponse.getError());
      }
    });
  }

  private ActivityController<AccountActivity> open() {
    AccountParams params = new AccountParams("ripple");
    // LOG_IN makes the screen open on the login fragment, tagged "login".
    params.setPage(AccountParams.Page.LOG_IN);
    params.setDefaultTitle(true);
    Application app = RuntimeEnvironment.getApplication();
    AccountHelper.showAccountActivity(app, manager, params, AccountActivity.class);
    // showAccountActivity only starts an intent; the activity is built from that intent so its
    // extras reach the screen.
    Intent intent = shadowOf(app).getNextStartedActivity();
    return Robolectric.buildActivity(AccountActivity.class, intent).setup();
  }

  private void submit(AccountActivity activity, String password) throws Exception {
    ((EditText) activity.findViewById(R.id.account_username)).setText("alice@mail.example");
    ((EditText) activity.findViewById(R.id.account_password)).setText(password);
    // The login runs in the background, so callers must wait before checking the result.
    activity.findViewById(R.id.account_login).performClick();
  }

  @Test
  public void opensOnTheLoginFormAndALoginReachesTheListeners() throws Exception {
    final AccountActivity activity = open().get();
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("login")
        instanceof AccountLoginFragment);

    submit(activity, "secret123");
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return activity.isFinishing();
      }
    });
    // Listener callbacks are posted to the main looper, so it is idled before events is read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // The account listener fires before the login listener.
    assertEquals("[login alice@mail.example, finished LOGIN]", events.toString());
  }

  @Test
  public void aRefusedLoginShowsTheServersMessage() throws Exception {
    AccountActivity activity = open().get();
    submit(activity, "guess1234");
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Waits for the screen's own dialog type, not any alert dialog.
        return ShadowAlertDialog.getLatestAlertDialog() instanceof AccountBaseAlertDialog;
      }
    });
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The message is the server's text; the title is the screen's own failure string.
    assertEquals("wrong username or password", shadowOf(dialog).getMessage().toString());
    assertEquals(activity.getString(R.string.account_sdk_login_failure),
        shadowOf(dialog).getTitle().toString());
    assertEquals("[failure " + StandInServer.REFUSED + "]", events.toString());
  }

}
