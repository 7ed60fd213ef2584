package com.brarofen.ripple.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The retry snackbar that a failed load shows at the bottom of its page: one instance shown again
 * after it was dismissed by hand stays up for its whole new showing.
 */
@RunWith(RobolectricTestRunner.class)
public class SnackbarTest {

  @Test
  public void aSnackbarShownAgainAfterItsDismissStaysForItsNewShowing() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout page = new FrameLayout(activity);
    activity.setContentView(page);
    Snackbar snackbar = new Snackbar(activity);
    Snackbar.show(page, snackbar, Snackbar.SnackbarDuration.LENGTH_LONG);
    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    snackbar.dismiss();
    Snackbar.show(page, snackbar, Snackbar.SnackbarDuration.LENGTH_LONG);
    shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    assertTrue(Snackbar.isShowing(page));
  }
}
