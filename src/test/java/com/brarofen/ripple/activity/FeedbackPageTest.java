package com.brarofen.ripple.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.brarofen.R;
import com.brarofen.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
 * A ripple://feedback link opens the feedback page, which asks for a comment and sends it as a
 * ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPageTest {

  @Rule public StandInRule server = new StandInRule();

  @Test
  public void theFeedbackLinkOpensThePageThatSendsATicket() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.buildActivity(RedirectActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("ripple://feedback?type=GENERAL"))).create();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
    FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    page.findViewById(R.id.submit).performClick();
    assertEquals(app.getString(R.string.feedback_hint), ShadowToast.getTextOfLatestToast());

    ShadowToast.reset();
    ((EditText) page.findViewById(R.id.feedback_comment)).setText("the list is empty");
    page.findViewById(R.id.submit).performClick();
    long deadline = System.currentTimeMillis() + 20000;
    while (ShadowToast.getLatestToast() == null) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("no answer");
      Thread.sleep(10);
    }
    assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    String ticket = new String(new URL("http://api.example/feedback/v1/tickets").openStream()
        .readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(ticket, ticket.contains("the list is empty"));
  }
}
