package com.brarofen.logv3;

import android.content.Intent;
import android.os.HandlerThread;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.logv3.model.packages.ClientPackage;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;
import com.brarofen.logv3.model.packages.LogReportEvent;
import com.brarofen.logv3.toolkit.BaseLogConfiguration;
import com.brarofen.logv3.toolkit.LogManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;

/**
 * The log module as an app starts it (LogManager.init), for one test: the test's application is a
 * new process, so the singleton, the senders and the crash handler of an earlier test (or of the
 * app's start) are dropped first. It
 * sends nothing by itself (policy NONE) and keeps the events its observer sees.
 */
public class TestLogConfiguration extends BaseLogConfiguration {
  private static boolean started;
  private static Thread.UncaughtExceptionHandler handlerBefore;

  public final List<LogReportEvent> events = new CopyOnWriteArrayList<LogReportEvent>();

  public static TestLogConfiguration start() throws Exception {
    stop();
    started = true;
    handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
    GlobalConfig.setAppContext(RuntimeEnvironment.getApplication());
    TestLogConfiguration configuration = new TestLogConfiguration();
    LogManager.init(RuntimeEnvironment.getApplication(), configuration);
    return configuration;
  }

  public static void stop() throws Exception {
    Field logManager = LogManager.class.getDeclaredField("logManager");
    logManager.setAccessible(true);
    logManager.set(null, null);
    // The senders of the app's own log module (RippleApplication starts one) stop with it.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if ("log-senderv3-thread".equals(thread.getName()) && thread instanceof HandlerThread) {
        ((HandlerThread) thread).quit();
      }
    }
    if (started) {
      Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
      started = false;
    }
  }

  public interface Match {
    boolean matches(EventPackage event);
  }

  /** The first event seen that matches, waiting up to 5 s for it. */
  public LogReportEvent await(Match match) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      for (LogReportEvent event : events) {
        if (match.matches(event.event_package)) return event;
      }
      Thread.sleep(50);
    }
    fail("no such event in " + events);
    return null;
  }

  @Override public String getProfileName() { return "ripple"; }
  @Override protected ClientPackage.Product getProduct() { return ClientPackage.Product.RIPPLE; }
  @Override protected String getUDID() { return "udid-1"; }
  @Override protected String getFirstSource() { return null; }
  @Override protected String getLastSource() { return null; }
  @Override protected String getUID() { return null; }
  @Override protected String getTelephone() { return null; }
  @Override protected String getEmail() { return null; }

  @Override
  public LaunchSourcePackage getLaunchSource(Intent intent) {
    return new LaunchSourcePackage.Builder().source(LaunchSourcePackage.Source.valueOf(
        intent.getStringExtra("launch_from"))).build();
  }

  @Override
  public LogSender.SenderPolicyModel getWifiSendPolicy() {
    return new LogSender.SenderPolicyModel(LogSender.TimePolicy.NONE, 0L);
  }

  @Override
  public LogSender.SenderPolicyModel getMobileSendPolicy() {
    return getWifiSendPolicy();
  }

  @Override
  public LogReporter.Observer getLogReporterObserver() {
    return new LogReporter.Observer() {
      @Override
      public void onEvent(LogReportEvent.Builder event) {
        events.add(event.build());
      }
    };
  }
}
