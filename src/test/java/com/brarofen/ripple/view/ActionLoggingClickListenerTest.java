package com.brarofen.ripple.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brarofen.api.proto.Action;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A card's action button: an untyped action opens its intent tagged with the card's title, a
 * typed one opens it untagged, and type 13 only sends its request.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLoggingClickListenerTest {

  @Test
  public void theActionsTypeDecidesWhatAClickDoes() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View button = new View(activity);
    activity.setContentView(button);
    // A click within 300 ms of the last counts for none.
    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

    Action open = new Action.Builder().intent("ripple://items/7").build();
    new ActionLoggingClickListener(open, null, "Daily").onClick(button);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals("ripple://items/7", opened.getDataString());
    assertEquals("Daily", opened.getStringExtra("launch_from"));

    Action typed = new Action.Builder().type(2).intent("ripple://items/8").build();
    new ActionLoggingClickListener(typed, null, "Daily").onClick(button);
    opened = shadowOf(activity).getNextStartedActivity();
    assertEquals("ripple://items/8", opened.getDataString());
    assertNull(opened.getStringExtra("launch_from"));

    Action request = new Action.Builder().type(13).intent("ripple://items/9").url("/api/v1/dislike/9").build();
    new ActionLoggingClickListener(request, null, "Daily").onClick(button);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
