/*
 * Builds HomeActivity as a first start, checks that a launch count of 1 is recorded and that a
 * BaseLaunchFragment is shown, then follows its two buttons. Enter puts PreviewFragment in the
 * content, and login starts OnboardActivity. Each test builds its own activity and reads the
 * launch fragment from findCurrentFragment.
 */
package com.brarofen.ripple.activity;

import android.content.Intent;
import android.os.Looper;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.PreviewFragment;
import com.brarofen.ripple.fragment.BaseLaunchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher, as the app starts it: a logged-out user's first start shows the launch screen over
 * the home; "enter" goes on to the apps home, "login" opens the login.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  @Test
  public void aLoggedOutUsersFirstStartShowsTheLaunchScreenThenTheHome() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // The first start records a launch count of exactly 1, and the launch fragment is checked
    // right after it.
    assertEquals(1, RippleApplication.getInstance().getCommonPref().getHomeActivityLaunchTime());
    assertTrue(home.findCurrentFragment() instanceof BaseLaunchFragment);

    home.findViewById(R.id.enter).performClick();
    // The change after enter is posted, so the main looper is drained before the fragment is
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(home.getSupportFragmentManager().findFragmentById(android.R.id.content)
        instanceof PreviewFragment);
    // The home's current fragment must no longer be the launch screen once preview fills the
    // content.
    assertTrue(!(home.findCurrentFragment() instanceof BaseLaunchFragment));
  }

  @Test
  public void loginOnTheLaunchScreenOpensTheLogin() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findCurrentFragment().getView().findViewById(R.id.login).performClick();
    // The login is started from the activity, so this test reads the intent from the activity's
    // shadow.
    Intent login = shadowOf(home).getNextStartedActivity();
    assertEquals(OnboardActivity.class.getName(), login.getComponent().getClassName());
  }
}
