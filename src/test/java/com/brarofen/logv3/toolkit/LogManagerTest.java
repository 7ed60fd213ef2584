/*
 * Each test starts a fresh TestLogConfiguration and triggers one of the parts LogManager.init
 * joins to the app. It then waits through the configuration's observer for the event that part
 * should produce, and searches the observer's list by field. Where a test counts events, it logs
 * an active event last and waits for it as an end marker, so the events logged before it are
 * expected to be in the list. tearDown drops the module and restores the earlier
 * uncaught-exception handler, so no handler or sender carries into the next test.
 */
package com.brarofen.logv3.toolkit;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarofen.log.LogReporterFactory;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.logv3.model.packages.ApplicationCrashEvent;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.logv3.model.packages.LogReportEvent;
import com.brarofen.logv3.model.packages.ShowEvent;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.cardshow.CardShowRecyclerView;
import com.brarofen.logv3.toolkit.cardshow.RecyclerViewCardShowAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What LogManager.init joins to the app: the crash handler, the ANR watchdog, card shows of a
 * RecyclerView, and the start events of the activities' lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
  private TestLogConfiguration log;

  @Before
  public void setUp() throws Exception {
    log = TestLogConfiguration.start();
  }

  @After
  public void tearDown() throws Exception {
    TestLogConfiguration.stop();
  }

  @Test
  public void anUncaughtExceptionIsLoggedAsACrash() throws Exception {
    // A thread that dies with an uncaught exception reaches the default handler set up by
    // LogManager.init, which should log it as a CRASH.
    Thread thread = new Thread(new Runnable() {
      @Override public void run() { throw new IllegalStateException("boom"); }
    });
    thread.start();
    thread.join();
    LogReportEvent crash = log.await(new TestLogConfiguration.Match() {
      @Override public boolean matches(EventPackage event) {
        return event.crash_event != null && event.crash_event.type == ApplicationCrashEvent.Type.CRASH;
      }
    });
    // The detail carries the exception's class and message, and the event's device package is
    // filled in with a positive SDK level.
    assertTrue(crash.event_package.crash_event.detail.contains("IllegalStateException: boom"));
    assertTrue(crash.extra_package.device_package.sdk_int > 0);
  }

  @Test
  public void aMainThreadBlockedFor15SecondsIsReportedAsAnAnr() throws Exception {
    // Holds the test's thread, which is the main thread under Robolectric, for 15 s of the
    // device's clock, long enough for the watchdog to report an ANR.
    SystemClock.sleep(15000);
    LogReportEvent anr = log.await(new TestLogConfiguration.Match() {
      @Override public boolean matches(EventPackage event) {
        return event.crash_event != null && event.crash_event.type == ApplicationCrashEvent.Type.ANR;
      }
    });
    assertTrue(anr.event_package.crash_event.detail.contains("Application Not Responding"));
  }

  @Test
  public void cardsShownInARecyclerViewAreLoggedOnceEach() throws Exception {
    Activity activity = Robolectric.setupActivity(Activity.class);
    LogManager logger = LogManager.getLogger();
    // Two TextView cards, each tagged with module "apps", card show enabled and a CARD/OPEN
    // package named "app".
    CardShowRecyclerView list = new CardShowRecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    list.setAdapter(new RecyclerViewCardShowAdapter<RecyclerView.ViewHolder>() {
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView card = new TextView(parent.getContext());
        LogManager.getLogger().setModuleTag(card, "apps").setViewEnableCardShow(card)
            .setViewPackageTag(card, ViewLogPackage.Element.CARD, ViewLogPackage.Action.OPEN, "app");
        return new RecyclerView.ViewHolder(card) {};
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView).setText("app " + position);
      }

      @Override
      public int getItemCount() {
        return 2;
      }
    });
    list.setNeedLogCardShow(true);
    activity.setContentView(list);
    // Looper time is given both before and after startLogCardShow, and the cards must still come
    // out once each.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    list.startLogCardShow();
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The end marker: once this active event is seen, the card shows are expected to be in the
    // list already.
    logger.logActive();

    log.await(new TestLogConfiguration.Match() {
      @Override public boolean matches(EventPackage event) { return event.active_event != null; }
    });
    List<Integer> shown = new ArrayList<Integer>();
    for (LogReportEvent event : log.events) {
      ShowEvent show = event.event_package.show_event;
      if (show != null && show.type == ShowEvent.Type.CARD && "apps".equals(show.view.module)) {
        shown.add(show.view.index.index);
      }
    }
    // Each index exactly once and in order, 0 then 1, with no repeat although the looper ran
    // twice.
    assertEquals(Arrays.asList(0, 1), shown);
  }

  @Test
  public void aFirstStartIsNewAndAComebackAfterLeavingIsARestartThatKeepsTheSource() throws Exception {
    Activity activity = Robolectric.setupActivity(Activity.class);
    LogManager logger = LogManager.getLogger();
    // The first create with source WIDGET gives the start event NEW WIDGET.
    logger.activityOnCreate(activity, new Intent().putExtra("launch_from", "WIDGET"), null);
    // A restart without leaving first adds no start event.
    logger.activityOnRestart(activity, new Intent().putExtra("launch_from", "SHORTCUT"));
    logger.activityOnUserLeave(activity);
    // After the user leaves, a restart logs RESTART, but the source stays WIDGET although this
    // intent says SHORTCUT.
    logger.activityOnRestart(activity, new Intent().putExtra("launch_from", "SHORTCUT"));
    logger.logActive();

    log.await(new TestLogConfiguration.Match() {
      @Override public boolean matches(EventPackage event) { return event.active_event != null; }
    });
    List<String> starts = new ArrayList<String>();
    for (LogReportEvent event : log.events) {
      if (event.event_package.start_event != null) {
        starts.add(event.event_package.start_event.reason + " "
            + event.common_package.launch_source_package.source);
      }
    }
    assertEquals(Arrays.asList("NEW WIDGET", "RESTART WIDGET"), starts);
  }

  @Test
  public void anEventOfTheOlderLogGoesOutAsATaskEvent() throws Exception {
    // An event sent through the older LogReporterFactory reporter, which the test expects to come
    // out as a task event.
    LogReporterFactory.getLogReporter().onEvent("app", "patch", "event",
        Collections.singletonMap("patch_event", "success"));
    LogReportEvent task = log.await(new TestLogConfiguration.Match() {
      @Override public boolean matches(EventPackage event) { return event.task_event != null; }
    });
    // The module joins the first three arguments with dots, and result_info renders the map as
    // key=value.
    assertEquals("app.patch.event", task.event_package.task_event.view_log_package.module);
    assertEquals("patch_event=success", task.event_package.task_event.result_info);
  }
}
