/*
 * Runs PushClient end to end against one canned download holding message 7, with a processor whose
 * push switch the test controls. setUp serves the encoded download, subscribes the processor and
 * starts the client with a handler that records clicks and app downloads. runFor then lets real
 * time pass while draining the main looper. After that the tests check the notifications, the tap
 * path through NotificationReceiver and the log event it writes. tearDown stops the log
 * configuration that setUp started.
 */
package com.brarofen.push2;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.logv3.model.packages.LogReportEvent;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.push2.protocol.Download;
import com.brarofen.push2.protocol.proto.Download.Conf;
import com.brarofen.push2.protocol.proto.Download.Msg;
import com.brarofen.standin.StandInRule;
import com.squareup.wire.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

  /**
   * Holds the bytes the client fetches; setUp writes the download there.
   */
  @Rule public StandInRule server = new StandInRule();

  private Application app;
  private NotificationManager notifications;
  private final List<Intent> clicks = new ArrayList<Intent>();
  private final List<Download> downloads = new ArrayList<Download>();
  /**
   * Read by isPushEnable, so a test can turn push off mid-run.
   */
  private boolean pushEnabled = true;

  /**
   * Overrides only the push switch; the rest of NormalEntityProcessor runs unchanged.
   */
  private final NormalEntityProcessor processor = new NormalEntityProcessor() {
    @Override
    protected boolean isPushEnable() {
      return pushEnabled;
    }
  };

  private TestLogConfiguration log;

  @Before
  public void setUp() throws Exception {
    // Started before the client, so the log events the client sends can be awaited.
    log = TestLogConfiguration.start();
    app = RuntimeEnvironment.getApplication();
    notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Fully qualified because the protocol Download class is imported too; this one is the message
    // that carries a conf and the messages.
    com.brarofen.push2.protocol.proto.Download messages =
        new com.brarofen.push2.protocol.proto.Download.Builder()
            .conf(new Conf.Builder().timeout(1).build())
            .messages(Arrays.asList(message(7, "{\"id\":\"7\",\"title\":\"New apps\","
                + "\"content\":\"See what came\",\"action\":\"intent.action.OPEN_RIPPLE_SCHEME\","
                + "\"data\":\"ripple://apps\",\"download\":{\"type\":\"app\","
                + "\"url\":\"http://apps.example/a.apk\",\"packageName\":\"com.a\"}}")))
            .build();
    // The encoded download is what the client reads when it fetches.
    server.write("push.example/v2/messages", messages.toByteArray());
    // Subscribed before start, so the fetched message can reach the processor.
    PushClient.getInstance().subscribe(processor, 1);
    // Platform drawables serve as icons, so no app resources are needed.
    PushClient.getInstance().start(app, new PushConfig(android.R.drawable.sym_def_app_icon,
        android.R.drawable.stat_notify_chat, "udid-1", "normal"), new PushClient.ClickHandler() {
          public void onClick(Intent intent) {
            clicks.add(intent);
          }

          public void onDownload(Download download) {
            downloads.add(download);
          }
        });
  }

  @After
  public void tearDown() throws Exception {
    TestLogConfiguration.stop();
  }

  /**
   * Wraps a JSON body as UTF-8 bytes under a message id.
   */
  private static Msg message(long id, String json) {
    return new Msg.Builder().id(id).body(ByteString.of(json.getBytes(StandardCharsets.UTF_8)))
        .build();
  }

  /**
   * Lets real time pass and drains the main looper about every 20 ms, so work the client posts to
   * the main thread runs meanwhile.
   */
  private void runFor(long ms) throws Exception {
    for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  @Test
  public void fetchedMessageBecomesANotificationWhoseTapReachesTheApp() throws Exception {
    // 2.5 s covers the first fetch and at least one more fetch after the 1 s timeout.
    runFor(2500);
    // Fetched again after the server's timeout of 1 s, the message is not delivered twice.
    assertEquals(1, downloads.size());
    assertEquals("com.a", downloads.get(0).getPackageName());
    List<Notification> shown = shadowOf(notifications).getAllNotifications();
    // Exactly one notification is shown, although the message was fetched more than once.
    assertEquals(1, shown.size());
    assertEquals("New apps", shadowOf(shown.get(0)).getContentTitle().toString());

    // The tap intent is taken from the notification's PendingIntent and handed to the receiver
    // directly.
    Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
    new PushClient.NotificationReceiver().onReceive(app, tap);
    // The click handler gets the message's action and data, plus its id under push2_id.
    assertEquals("intent.action.OPEN_RIPPLE_SCHEME", clicks.get(0).getAction());
    assertEquals("ripple://apps", clicks.get(0).getDataString());
    assertEquals("7", clicks.get(0).getStringExtra("push2_id"));
    // Waits for the logged task event with status TRIGGER that the tap produces.
    LogReportEvent click = log.await(new TestLogConfiguration.Match() {
      public boolean matches(EventPackage event) {
        return event.task_event != null && event.task_event.status == TaskEvent.Status.TRIGGER;
      }
    });
    assertEquals(TaskEvent.Action.PUSH, click.event_package.task_event.action);
    // The result info is JSON holding the push id.
    assertEquals("{\"push2_id\":\"7\"}", click.event_package.task_event.result_info);
  }

  @Test
  public void notificationsKeepTheDisplayFrequencyAndStopWhilePushIsOff() throws Exception {
    // 1.5 s lets message 7 be shown first.
    runFor(1500);
    // consumeMessage accepts message 8, yet no second notification appears this soon after the
    // first.
    assertTrue(processor.consumeMessage("{\"id\":\"8\",\"title\":\"Too soon\"}"));
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    pushEnabled = false;
    // With push off, a valid message is refused.
    assertFalse(processor.consumeMessage("{\"id\":\"9\",\"title\":\"Off\"}"));
    // Text that is not JSON also returns false.
    assertFalse(processor.consumeMessage("not a push message"));
  }
}
