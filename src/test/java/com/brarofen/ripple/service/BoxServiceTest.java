/*
 * Tests BoxService and RippleAlarmService under Robolectric by sending them intents and reading
 * the notifications they post through the NotificationManager shadow. setUp serves a two-feed
 * multiapp response. The first test refreshes, steps to the next feed and closes, tracking the
 * title of notification 10001. The second serves a single feed with a cover image and waits until
 * the box's big view shows a 40-px-wide bitmap. The third starts the alarm service and waits for
 * notification 10005. Each wait idles the main looper and sleeps 10 ms between checks until its
 * deadline.
 */
package com.brarofen.ripple.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.Image;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The today box (a notification of the reader's feeds: next, close) and the alarm's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxServiceTest {

  @Rule public StandInRule server = new StandInRule();

  @Before
  public void setUp() throws Exception {
    // Two FEED entities, id 1 "first" and id 2 "second", with has_more false; the first test maps
    // a title back to its id using exactly these pairs.
    List<Entity> feeds = new ArrayList<Entity>();
    feeds.add(new Entity.Builder().id(1L).title("first").content_type(ContentTypeEnum.ContentType.FEED).build());
    feeds.add(new Entity.Builder().id(2L).title("second").content_type(ContentTypeEnum.ContentType.FEED).build());
    server.write("api.example/api/v2/apps/multiapp.proto", new HttpResponse.Builder().status(200)
        .entity(feeds).has_more(false).build().toByteArray());
  }

  private NotificationManager manager() {
    return (NotificationManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Returns the title of notification 10001 once it exists and differs from other. Passing null
   * accepts any title, because a String never equals null; passing the current title waits for it
   * to change. Fails after 20 s, naming the title it waited past.
   */
  private String awaitTitle(String other) throws Exception {
    long deadline = System.currentTimeMillis() + 20000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      Notification n = shadowOf(manager()).getNotification(10001);
      if (n != null && !shadowOf(n).getContentTitle().toString().equals(other)) {
        return shadowOf(n).getContentTitle().toString();
      }
      if (System.currentTimeMillis() > deadline) fail("no box after " + other);
      Thread.sleep(10);
    }
  }

  @Test
  public void theTodayBoxShowsAFeedThenTheNextAndCloses() throws Exception {
    ServiceController<BoxService> controller = Robolectric.buildService(BoxService.class,
        new Intent(BoxService.ACTION_REFRESH)).create().startCommand(0, 1);
    String shown = awaitTitle(null);
    // The test does not depend on which feed is shown first: it derives the shown feed's id from
    // its title and expects the other title after "next".
    long id = shown.equals("first") ? 1L : 2L;
    // For example, URI_NEXT + 1 when "first" is showing. The start ids 1, 2 and 3 follow the order
    // of the commands.
    controller.withIntent(new Intent(BoxService.ACTION_SHOW_NEXT,
        Uri.parse(BoxService.URI_NEXT + id))).startCommand(0, 2);
    assertEquals(shown.equals("first") ? "second" : "first", awaitTitle(shown));
    controller.withIntent(new Intent(BoxService.ACTION_CLOSE)).startCommand(0, 3);
    // Close is polled for up to 5 s without idling the looper; the assertNull after the loop gives
    // the failure if the notification stays.
    long deadline = System.currentTimeMillis() + 5000;
    while (shadowOf(manager()).getNotification(10001) != null && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }
    assertNull(shadowOf(manager()).getNotification(10001));
  }

  @Test
  public void theBoxShowsTheFeedsCoverLoadedThroughFresco() throws Exception {
    // The 40-px width is the value the bitmap check below expects, which ties the shown cover to
    // this served image.
    BufferedImage png = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
    ImageIO.write(png, "png", server.file("img.example/cover.png"));
    // Replaces setUp's response with a single feed, id 3, whose cover points at the PNG.
    server.write("api.example/api/v2/apps/multiapp.proto",
        new HttpResponse.Builder().status(200).entity(Collections.singletonList(new Entity.Builder()
            .id(3L).title("covered").content_type(ContentTypeEnum.ContentType.FEED)
            .cover(Collections.singletonList(new Image.Builder().url("http://img.example/cover.png")
                .build())).build())).has_more(false).build().toByteArray());
    Robolectric.buildService(BoxService.class, new Intent(BoxService.ACTION_REFRESH)).create()
        .startCommand(0, 1);
    Context context = RuntimeEnvironment.getApplication();
    long deadline = System.currentTimeMillis() + 20000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      // The service renders into the views its notification holds, on its serial executor: they
      // are read while a task there waits, so no render is half written.
      CountDownLatch held = new CountDownLatch(1);
      CountDownLatch read = new CountDownLatch(1);
      // held is counted down once this task runs on the serial executor, so every task queued
      // before it has finished; the task then blocks on read while the test inspects the views.
      AsyncTask.SERIAL_EXECUTOR.execute(() -> {
        held.countDown();
        try {
          read.await();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      });
      // Fails if the serial executor does not reach the task within 20 s.
      assertTrue(held.await(20, TimeUnit.SECONDS));
      try {
        Notification n = shadowOf(manager()).getNotification(10001);
        if (n != null) {
          // bigContentView is a RemoteViews; apply inflates it into real views, with a FrameLayout
          // as parent, so the ImageView's drawable can be read.
          View big = n.bigContentView.apply(context, new FrameLayout(context));
          Drawable cover = ((ImageView) big.findViewById(R.id.cover)).getDrawable();
          // Until the cover has been rendered the drawable is not a BitmapDrawable, so the loop
          // goes round again.
          if (cover instanceof BitmapDrawable) {
            assertEquals(40, ((BitmapDrawable) cover).getBitmap().getWidth());
            assertEquals(View.VISIBLE, big.findViewById(R.id.mask).getVisibility());
            return;
          }
        }
      } finally {
        // Released in finally, so the executor moves on even when an assertion throws or the loop
        // returns.
        read.countDown();
      }
      if (System.currentTimeMillis() > deadline) fail("no cover");
      Thread.sleep(10);
    }
  }

  @Test
  public void theAlarmRemindsAReaderWhoHasNotLaunchedForDays() throws Exception {
    // Started with an empty intent; the test expects notification 10005 carrying the no-launch
    // text.
    Robolectric.buildService(RippleAlarmService.class, new Intent()).create().startCommand(0, 1);
    long deadline = System.currentTimeMillis() + 20000;
    Notification reminder;
    while ((reminder = shadowOf(manager()).getNotification(10005)) == null) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("no reminder");
      Thread.sleep(10);
    }
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_launch_push_content),
        shadowOf(reminder).getContentText().toString());
    // A positive last-push time shows that the service recorded when it sent the reminder.
    assertTrue(RippleApplication.getInstance().getCommonPref().getLastNoLaunchPushTime() > 0);
  }
}
