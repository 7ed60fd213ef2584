/*
 * Signs in with an auth token and marks the offline onboarding as shown before each test, then
 * builds OldHomeActivity. Each test polls the main looper for up to 20 seconds of real time until
 * the expected outcome appears. When onboard/get.proto answers onboard_status true, the content
 * becomes HomeFragment, the user preference records the onboarding as shown, and the loading view
 * is gone. In the second test nothing is written for that path; the test waits for a Snackbar
 * under the content view and checks that the loading view remains.
 */
package com.brarofen.ripple.activity;

import android.os.Looper;
import android.view.View;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.OnboardResponse;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.HomeFragment;
import com.brarofen.ripple.view.Snackbar;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older home, opened by a signed-in user whose onboarding is not marked done: it asks the
 * server (onboard/get.proto) under a loading view, then shows the home the server's answer leads
 * to; a refused question leaves the loading view and offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHomeActivityTest {

  @Rule public StandInRule server = new StandInRule();

  @Before
  public void setUp() throws Exception {
    // The stored auth makes the user count as signed in.
    AccountConfig.setWDJAuth("auth-1");
    RippleApplication.getInstance().getCommonPref().setOfflineOnboardShown();
  }

  @Test
  public void anOnboardedAccountGoesOnToTheHome() throws Exception {
    // onboard_status true is the answer that leads on to HomeFragment.
    server.write("api.app.example/api/v1/onboard/get.proto",
        new OnboardResponse.Builder().onboard_status(true).build().toByteArray());
    OldHomeActivity home = Robolectric.buildActivity(OldHomeActivity.class).setup().get();
    // The answer arrives asynchronously; each pass drains the looper and sleeps 10 ms so
    // background work can post its result.
    long deadline = System.currentTimeMillis() + 20000;
    while (!(home.getSupportFragmentManager().findFragmentById(android.R.id.content)
        instanceof HomeFragment)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no home");
      }
      Thread.sleep(10);
    }
    // The server's answer is also saved as onboarding shown in the user preferences.
    assertTrue(RippleApplication.getInstance().getUserPref().ifOnboardShown());
    // A null lookup means the loading view was removed from the hierarchy, not merely hidden.
    assertTrue(home.findViewById(R.id.loading) == null);
  }

  @Test
  public void aRefusedQuestionOffersARetry() throws Exception {
    OldHomeActivity home = Robolectric.buildActivity(OldHomeActivity.class).setup().get();
    View content = home.findViewById(android.R.id.content);
    long deadline = System.currentTimeMillis() + 20000;
    // The Snackbar is looked for under the content view, and a non-null result is the retry offer.
    while (Snackbar.findSnackbar(content) == null) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no retry offered");
      }
      Thread.sleep(10);
    }
    // The loading view is still in the hierarchy while the retry is offered.
    assertNotNull(home.findViewById(R.id.loading));
  }
}
