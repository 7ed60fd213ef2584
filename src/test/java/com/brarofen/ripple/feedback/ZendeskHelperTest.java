/*
 * Sends a feedback ticket through the application's helper, idles the main looper until a toast
 * appears or 20 seconds pass, then checks the toast is the success string and that the body posted
 * to the tickets path holds the ticket's text.
 */
package com.brarofen.ripple.feedback;

import android.os.Looper;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A feedback ticket is posted, as JSON, to the feedback server, and the reader told it went.
 */
@RunWith(RobolectricTestRunner.class)
public class ZendeskHelperTest {

  @Rule public StandInRule server = new StandInRule();

  @Test
  public void aTicketReachesTheFeedbackServer() throws Exception {
    RippleApplication.getInstance().getZendeskHelper().sendTicket(RuntimeEnvironment.getApplication(),
        ZendeskHelper.FEEDBACK_SOURCE_ITEM, "the text is cut", "subject", "7", "an item");
    long deadline = System.currentTimeMillis() + 20000;
    // The toast is the only sign that the send finished, so its appearance ends the wait.
    while (ShadowToast.getLatestToast() == null) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("no answer");
      Thread.sleep(10);
    }
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_success),
        ShadowToast.getTextOfLatestToast());
    // Reading the tickets URL gives back the body posted there, decoded as UTF-8 so the text
    // compares as written.
    String ticket = new String(new URL("http://api.example/feedback/v1/tickets").openStream()
        .readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(ticket, ticket.contains("the text is cut"));
  }
}
