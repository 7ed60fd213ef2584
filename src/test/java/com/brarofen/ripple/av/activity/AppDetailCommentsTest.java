/*
 * Drives NewAppDetailActivity for com.example.game against JSON and a PNG captcha that the
 * StandInRule server serves, with TestLogConfiguration started and stopped around each test.
 * Helpers poll by idling the main looper and sleeping 10 ms, for up to 2000 rounds, until an
 * expected view or text appears. The first test reads the comment tab's adapter, then switches the
 * pager to page 2 and collects the recommend list's titles. The second writes comments through
 * SendCommentActivity and hands its result back to the detail by hand. Between the steps the add
 * endpoint's answer is rewritten to ask for a captcha, then to accept, then to refuse.
 */
package com.brarofen.ripple.av.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.ripple.av.model.AppDetailPageParams;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screen's comment and recommend tabs list what the stand-in store serves; a comment
 * written on the comment screen is sent, through the captcha the server asks for, and shows on
 * top of the comment tab; a refused one is told to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailCommentsTest {

  /**
   * Common prefix of the comment list, add and captcha paths.
   */
  private static final String COMMENTS = "openapi.appstore.example/comment/v1/comment/";

  @Rule public StandInRule server = new StandInRule();

  private NewAppDetailActivity detail;

  @Before
  public void setUp() throws Exception {
    TestLogConfiguration.start();
    // The detail's versionCode 5 matches the KEY_VERSION_CODE that writeComment passes.
    server.write("api.example/apps/v1/detail/com.example.game",
        "{\"packageName\":\"com.example.game\","
        + "\"title\":\"Example Game\",\"versionCode\":5,\"versionName\":\"5.0\"}");
    // Two comments whose served order is the order the tests assert.
    server.write(COMMENTS + "list", "[{\"content\":\"好玩\"},{\"content\":\"太难\"}]");
    server.write("api.example/apps/v1/list/recommend",
        "[{\"packageName\":\"a.one\",\"title\":\"One\"},"
        + "{\"packageName\":\"a.two\",\"title\":\"Two\"}]");
    // A 60 by 20 PNG written where the captcha image is served.
    ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png",
        server.file(COMMENTS + "captcha"));

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAppDetailActivity.class);
    intent.putExtra("extra_page_params", new AppDetailPageParams("com.example.game"));
    detail = Robolectric.buildActivity(NewAppDetailActivity.class, intent).setup().get();
    // Waits for the comment list view to exist; it does not fail here, so a view that never
    // appears shows up as a failure in the tests.
    for (int i = 0; i < 2000 && detail.findViewById(R.id.comment_list) == null; i++) {
      idle();
    }
  }

  @After
  public void tearDown() throws Exception {
    TestLogConfiguration.stop();
  }

  @Test
  public void tabsListTheAppsCommentsAndRecommendedApps() throws Exception {
    // Waiting for the second comment means both served comments are listed.
    assertEquals("[好玩, 太难]", awaitComments("太难").toString());

    // Page index 2 of the detail's pager is taken as the recommend tab.
    pager().setCurrentItem(2);
    List<String> titles = new ArrayList<String>();
    for (int i = 0; i < 2000 && !titles.contains("Two"); i++) {
      idle();
      // The titles are rebuilt from the current views on every round, and the loop ends once Two
      // is seen.
      titles.clear();
      // Looked up again each round, since the page's list may only exist after the pager builds
      // it.
      View list = detail.findViewById(R.id.recommend_list);
      if (list != null) {
        collectTitles(list, titles);
      }
    }
    assertEquals("[One, Two]", titles.toString());
  }

  @Test
  public void commentSentThroughACaptchaShowsAndARefusedOneIsTold() throws Exception {
    // The served comments are loaded first, so the new comment's place can be checked against
    // them.
    awaitComments("太难");
    // The first add answers needCaptcha, so sending goes through the captcha screen.
    server.write(COMMENTS + "add", "{\"success\":false,\"needCaptcha\":true}");
    writeComment("上手很快");
    // the server asks for a captcha: its screen opens, and the code typed sends the comment
    Intent captcha = null;
    // Each getNextStartedActivity call takes one recorded intent, so the loop skips over any other
    // activity until the captcha screen is started.
    for (int i = 0; i < 2000 && (captcha == null || !captcha.getComponent().getClassName()
        .equals(AppCommentCaptchaActivity.class.getName())); i++) {
      idle();
      captcha = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    assertEquals(AppCommentCaptchaActivity.class.getName(), captcha.getComponent().getClassName());
    // The captcha screen is built from the very intent the detail started.
    Robolectric.buildActivity(AppCommentCaptchaActivity.class, captcha).setup();
    // Rewritten before the OK click, so the resent comment is accepted.
    server.write(COMMENTS + "add", "{\"success\":true}");
    // The captcha screen's dialog holds the verify_input field.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) dialog.findViewById(R.id.verify_input)).setText("x7k2");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The accepted comment is listed first, before the two served ones.
    assertEquals("[上手很快, 好玩, 太难]", awaitComments("上手很快").toString());

    // A refusal with no needCaptcha.
    server.write(COMMENTS + "add", "{\"success\":false}");
    writeComment("不好");
    // Waits for any toast; the refusal is expected to raise one.
    for (int i = 0; i < 2000 && ShadowToast.getTextOfLatestToast() == null; i++) {
      idle();
    }
    assertEquals("评论发表失败", ShadowToast.getTextOfLatestToast());
    // The refused comment is not added to the list.
    assertEquals("[上手很快, 好玩, 太难]", comments().toString());
  }

  /** The comment screen, started by the detail for request 200, hands its comment back. */
  private void writeComment(String text) {
    detail.startActivityForResult(new Intent(detail, SendCommentActivity.class)
        .putExtra("KEY_PACKAGE_NAME", "com.example.game").putExtra("KEY_VERSION_CODE", 5L), 200);
    // The recorded intent, extras included, is what the comment screen is built from.
    Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
    SendCommentActivity screen =
        Robolectric.buildActivity(SendCommentActivity.class, started).setup().get();
    ((EditText) screen.findViewById(R.id.comment_input)).setText(text);
    // The enjoy choice is clicked before send, and the screen must be finishing after send.
    screen.findViewById(R.id.comment_enjoy_yes).performClick();
    screen.findViewById(R.id.comment_send).performClick();
    assertTrue(screen.isFinishing());
    // receiveResult delivers the screen's result code and intent to the detail under the original
    // request, as returning from the screen would.
    shadowOf(detail).receiveResult(started, shadowOf(screen).getResultCode(),
        shadowOf(screen).getResultIntent());
  }

  private ViewPager pager() {
    return findPager(detail.getWindow().getDecorView());
  }

  /**
   * Depth-first search from the decor view, returning the first ViewPager found or null.
   */
  private static ViewPager findPager(View view) {
    if (view instanceof ViewPager) {
      return (ViewPager) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
        if (pager != null) {
          return pager;
        }
      }
    }
    return null;
  }

  private List<String> comments() {
    List<String> comments = new ArrayList<String>();
    // Items are turned into text with String.valueOf, so the list rests on each item's toString.
    ListAdapter adapter = ((ListView) detail.findViewById(R.id.comment_list)).getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      comments.add(String.valueOf(adapter.getItem(i)));
    }
    return comments;
  }

  private List<String> awaitComments(String expected) throws Exception {
    // Polls for up to 2000 rounds, then fails with the comments listed at that moment.
    for (int i = 0; i < 2000 && !comments().contains(expected); i++) {
      idle();
    }
    if (!comments().contains(expected)) {
      fail("comments " + comments());
    }
    return comments();
  }

  private static void collectTitles(View view, List<String> titles) {
    // Collects title texts in view order and does not descend into a view that matched.
    if (view.getId() == R.id.title && view instanceof TextView) {
      titles.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTitles(((ViewGroup) view).getChildAt(i), titles);
      }
    }
  }

  /**
   * Runs the main looper's pending tasks, then sleeps 10 ms so other threads can progress.
   */
  private static void idle() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(10);
  }
}
