/*
 * Starts the framework app with Frameworks.start and shows CreditFragment in a BaseActivity. Right
 * after the commit it checks that a wake lock is held and the cover is gone; after one idle of the
 * main looper it checks that the cover is visible and the lock is released. tearDown stops the app
 * after the test.
 */
package com.brarofen.ripple.fragment;

import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.brarofen.R;
import com.brarofen.ripple_framework.Frameworks;
import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.ripple_framework.activity.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The credits keep the screen awake while they scroll; at their end the cover shows and the
 * screen may sleep again.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditFragmentTest {

  /**
   * Assigned inside the test and stopped in tearDown after each test.
   */
  private TestRippleApp rippleApp;

  @After
  public void tearDown() throws Exception {
    rippleApp.stop();
  }

  @Test
  public void creditsHoldTheScreenOnUntilTheirEnd() throws Exception {
    rippleApp = Frameworks.start();
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    CreditFragment credits = new CreditFragment();
    activity.getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, credits).commitNow();
    // Robolectric returns the most recently created wake lock, so this assumes the fragment's lock
    // is the last one made before this line.
    PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(lock.isHeld());
    assertEquals(View.GONE, credits.getView().findViewById(R.id.cover).getVisibility());

    // Idling runs every task queued on the main looper, including whatever the fragment posted to
    // scroll the credits.
    shadowOf(Looper.getMainLooper()).idle();
    // nothing more to scroll: the end
    assertEquals(View.VISIBLE, credits.getView().findViewById(R.id.cover).getVisibility());
    assertFalse(lock.isHeld());
  }
}
