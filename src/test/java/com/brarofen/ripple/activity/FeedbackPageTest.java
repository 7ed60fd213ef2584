package com.brarofen.ripple.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.brarofen.R;
import com.brarofen.ripple.fragment.SearchFragment;
import com.brarofen.ripple.view.NpsRatingBar;
import com.brarofen.ripple_framework.activity.BaseActivity;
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
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ripple://feedback link, the search page and the NPS page open the feedback page, which asks for
 * a comment and sends it as a ticket tagged with the source of the page it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPageTest {

  @Rule public StandInRule server = new StandInRule();

  /** Each page's feedback goes with its page's source, three tickets in one run. */
  @Test
  public void theLinkTheSearchAndTheNpsPagesEachSendATicketWithTheirOwnSource() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Only create() is driven, and the test expects the started feedback intent to be queued on
    // the application by then.
    Robolectric.buildActivity(RedirectActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("ripple://feedback?type=GENERAL"))).create();
    String ticket = send(shadowOf(app).getNextStartedActivity());
    // The source is matched together with its surrounding quotes, so a longer tag that merely
    // contains it would not pass; the whole ticket becomes the failure message.
    assertTrue(ticket, ticket.contains("\"ripple_general\""));

    SearchFragment search = new SearchFragment();
    Robolectric.buildActivity(BaseActivity.class).setup().get().getSupportFragmentManager()
        .beginTransaction().replace(android.R.id.content, search).commitNow();
    ((EditText) search.getView().findViewById(R.id.search_input)).setText("clock");
    search.getView().findViewById(R.id.search_submit).performClick();
    // The search is answered asynchronously, and go_to_see only exists once results are shown, so
    // the click waits for the view to appear.
    StandInRule.waitFor(() -> search.getView().findViewById(R.id.go_to_see) != null);
    search.getView().findViewById(R.id.go_to_see).performClick();
    ticket = send(shadowOf(app).getNextStartedActivity());
    assertTrue(ticket, ticket.contains("\"ripple_search\""));

    NpsActivity nps = Robolectric.buildActivity(NpsActivity.class).setup().get();
    // A second of main-looper time passes before the rating and click, so the click lands past the
    // listeners' guard against double taps.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    ((NpsRatingBar) nps.findViewById(R.id.rating_bar)).setRating(3);
    // A rating of 3 is below 7, the branch that leads to the feedback page instead of the share
    // offer.
    nps.findViewById(R.id.submit).performClick();
    ticket = send(shadowOf(app).getNextStartedActivity());
    assertTrue(ticket, ticket.contains("\"ripple_nps\""));
  }

  /** Opens the feedback page started, submits (blank first) and returns the ticket it sent. */
  private static String send(Intent started) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Ensures the route started FeedbackActivity itself and not another screen before the page is
    // built from that intent.
    assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
    FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
    // Drains main-looper work posted during setup before any click is made.
    shadowOf(Looper.getMainLooper()).idle();

    // Toasts are reset before each click so the latest toast belongs to that click alone.
    ShadowToast.reset();
    page.findViewById(R.id.submit).performClick();
    assertEquals(app.getString(R.string.feedback_hint), ShadowToast.getTextOfLatestToast());

    ShadowToast.reset();
    ((EditText) page.findViewById(R.id.feedback_comment)).setText("the list is empty");
    page.findViewById(R.id.submit).performClick();
    // Sending runs asynchronously, so the success toast is awaited instead of being checked at
    // once.
    StandInRule.waitFor(() -> ShadowToast.getLatestToast() != null);
    assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    // The endpoint is read back after each send; because the check is containment, the body may
    // also hold tickets from earlier routes in the same run.
    String ticket = new String(new URL("http://api.example/feedback/v1/tickets").openStream()
        .readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(ticket, ticket.contains("the list is empty"));
    return ticket;
  }
}
