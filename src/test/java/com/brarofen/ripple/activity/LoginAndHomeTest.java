package com.brarofen.ripple.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.account.activities.AccountActivity;
import com.brarofen.ripple.fragment.FeedFragment;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in and out from Ripple's screens, against the stand-in account server: from the launch
 * screen the home follows the login at once; the login bar's login leads to the login, then the
 * home; logging out leads to the login again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest {

  @Rule public StandInRule server = new StandInRule();
  /**
   * Set in setUp and used by started() to pull intents from the application's start queue.
   */
  private Application app;

  @Before
  public void setUp() throws Exception {
    // One account per line in properties form, email=password, matching what logIn types.
    server.write("accounts.properties", "alice@mail.example=secret123\n");
    app = RuntimeEnvironment.getApplication();
  }

  @Test
  public void loggingInFromTheLaunchScreenShowsTheSignedInHome() throws Exception {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    idle();
    home.findCurrentFragment().getView().findViewById(R.id.login).performClick();
    // The onboarding is started for a result, so its intent comes from the result queue; it is
    // kept so the result can be delivered back later.
    Intent onboard = shadowOf(home).getNextStartedActivityForResult().intent;
    OnboardActivity onboarding =
        Robolectric.buildActivity(OnboardActivity.class, onboard).setup().get();
    // The onboarding in turn starts the login for a result, and the login is built from that
    // intent.
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
        shadowOf(onboarding).getNextStartedActivityForResult().intent).setup().get();
    // logIn consumes the AccountActivity intent that the login screen queued on the application.
    logIn();
    assertTrue(login.isFinishing());
    // the login's result comes back through the onboarding to the home
    shadowOf(home).receiveResult(onboard, Activity.RESULT_OK, null);
    idle();

    // After the OK result, the home shows the feed and the signed-in avatar.
    assertTrue(home.findCurrentFragment() instanceof FeedFragment);
    assertTrue(home.findViewById(R.id.avatar).isShown());
  }

  @Test
  public void theLoginBarLeadsToLoginThenHomeAndLoggingOutToLoginAgain() throws Exception {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    idle();
    // Enter leaves the launch screen so the home's login bar is reachable.
    home.findViewById(R.id.enter).performClick();
    idle();
    home.findViewById(R.id.login_bottom_bar).findViewById(R.id.login).performClick();
    // started() skips any intents of other classes queued before the login.
    Intent loginIntent = started(LoginActivity.class);
    Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
    logIn();
    // A login from the bar ends with a new start of HomeActivity.
    assertNotNull(started(HomeActivity.class));

    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    idle();
    settings.findViewById(R.id.logout).performClick();
    // Logging out completes asynchronously, so the test polls AccountConfig until it reports
    // logged out.
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return !AccountConfig.isLogin();
      }
    });
    idle();
    Intent again = started(LoginActivity.class);
    // With false as the default, a missing EXTRA_TO_HOME makes this assertion fail.
    assertTrue(again.getBooleanExtra(LoginActivity.EXTRA_TO_HOME, false));
  }

  /** The account screen the login opened signs alice in. */
  private void logIn() throws Exception {
    // The login screen must already have queued the AccountActivity intent, or started() fails.
    final AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
        started(AccountActivity.class)).setup().get();
    ((EditText) account.findViewById(com.brarofen.account.R.id.account_username))
        .setText("alice@mail.example");
    ((EditText) account.findViewById(com.brarofen.account.R.id.account_password))
        .setText("secret123");
    account.findViewById(com.brarofen.account.R.id.account_login).performClick();
    // The account screen finishing marks the end of the login attempt.
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return account.isFinishing();
      }
    });
    // Drains any work posted during the finish before the login state is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(AccountConfig.isLogin());
  }

  /** The next activity of this class started since the last asked for. */
  private Intent started(Class<?> activity) {
    Intent intent;
    // Takes and discards intents until one names the wanted class; an empty queue yields null,
    // which ends the loop and fails the assertion naming the class.
    do {
      intent = shadowOf(app).getNextStartedActivity();
    } while (intent != null && !activity.getName().equals(intent.getComponent().getClassName()));
    assertNotNull(activity.getName(), intent);
    return intent;
  }

  /** Clicks count once the app's clock is past the listeners' guard against double taps. */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private static void waitFor(Callable<Boolean> condition) throws Exception {
    long deadline = System.currentTimeMillis() + 20000;
    while (!condition.call()) {
      // This only runs tasks already due, without advancing the clock, unlike the waitFor in
      // GalleryActivityTest.
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("timed out");
      }
      Thread.sleep(10);
    }
  }
}
