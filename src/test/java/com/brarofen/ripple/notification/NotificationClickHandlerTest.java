/*
 * Calls onClick twice on a fresh NotificationClickHandler. With the OPEN_RIPPLE_SCHEME action, a
 * ripple link and a push2_id extra, the started activity carries the same data string, launch_from
 * "notification_push" and the push id as launch_keyword. With the same action and no data,
 * HomeActivity is started.
 */
package com.brarofen.ripple.notification;

import android.content.Intent;
import android.net.Uri;

import com.brarofen.ripple.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped push opens the page its link names, with where the launch came from; a push without
 * a link opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickHandlerTest {

  @Test
  public void aTappedPushOpensItsLinkOrHome() {
    NotificationClickHandler handler = new NotificationClickHandler();
    handler.onClick(new Intent("intent.action.OPEN_RIPPLE_SCHEME", Uri.parse("ripple://items/3"))
        .putExtra("push2_id", "p1"));
    // Started activities are read from the application's queue, and each read removes the intent,
    // so the read after the second click sees only that start.
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("ripple://items/3", opened.getDataString());
    assertEquals("notification_push", opened.getStringExtra("launch_from"));
    assertEquals("p1", opened.getStringExtra("launch_keyword"));

    // With no Uri, the intent has no data string, which sends the handler to the home screen.
    handler.onClick(new Intent("intent.action.OPEN_RIPPLE_SCHEME"));
    opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
  }
}
