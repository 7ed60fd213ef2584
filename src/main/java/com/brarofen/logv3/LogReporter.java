package com.brarofen.logv3;

import android.content.Context;

import com.brarofen.logv3.model.packages.CommonPackage;
import com.brarofen.logv3.model.packages.DevicePackage;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;
import com.brarofen.logv3.model.packages.LogReportEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Completes each event with the common package, hands it to the configuration's observer and keeps
 * it for the {@link LogSender}; a real-time event asks the sender to send. {@link #onEvent} does
 * this on the reporter's own thread, in the order the events come; {@link #onEventSync} on the
 * caller's thread.
 */
public class LogReporter {

  /** Sees every event as it is reported. */
  public interface Observer {
    void onEvent(LogReportEvent.Builder event);
  }

  /** Hands each event to every observer added, in the order they were added. */
  public static class LinkedObserver implements Observer {
    private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();

    public void addObserver(Observer observer) {
      observers.add(observer);
    }

    @Override
    public void onEvent(LogReportEvent.Builder event) {
      for (Observer observer : observers) {
        observer.onEvent(event);
      }
    }
  }

  private final Context context;
  private final LogConfiguration configuration;
  private final DatabaseLogStorage storage;
  private final LogSender sender;
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private volatile CommonPackage commonPackage;
  private DevicePackage devicePackage;

  LogReporter(Context context, LogConfiguration configuration) {
    this.context = context;
    this.configuration = configuration;
    storage = new DatabaseLogStorage(context);
    sender = new LogSender(context, storage, configuration);
    commonPackage = configuration.buildCommonPackageStableParams(context);
  }

  public void onEvent(final LogReportEvent.Builder event) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        report(event);
      }
    });
  }

  public void onEventSync(LogReportEvent.Builder event) {
    report(event);
  }

  /** Applies to the events reported after the ones already handed in. */
  public void updateLaunchSource(final LaunchSourcePackage launchSourcePackage) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        commonPackage = configuration.updateLaunchSource(launchSourcePackage, commonPackage);
      }
    });
  }

  public synchronized DevicePackage getDevicePackage() {
    if (devicePackage == null) {
      devicePackage = configuration.buildDevicePackage(context);
    }
    return devicePackage;
  }

  private void report(LogReportEvent.Builder event) {
    event.common_package(configuration.buildCommonParamsVolatileParams(context, commonPackage));
    storage.store(event.build());
    LogReporter.Observer observer = configuration.getLogReporterObserver();
    if (observer != null) {
      observer.onEvent(event);
    }
    if (Boolean.TRUE.equals(event.real_time)) {
      sender.triggerSend(false);
    }
  }
}
