/*
 * Turns page shows, card shows, clicks, consumption, task, launch, activation and crash signals
 * into log report events and hands them to the reporter, while tracking navigation between pages
 * and clicks. Every entry point except crash handling posts a task to one background
 * HandlerThread, so the navigation fields are written only there and in the order the calls were
 * made. Page shows and clicks first build a view model from a log tree, update the navigation
 * state, then attach copies of that state to the event. A task's runtime failure is rethrown when
 * debug is on, otherwise passed to the log crash-detail reporter.
 */
package com.brarofen.logv3.toolkit;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.brarofen.logv3.LogReporter;
import com.brarofen.logv3.model.packages.ApplicationActiveEvent;
import com.brarofen.logv3.model.packages.ApplicationCrashEvent;
import com.brarofen.logv3.model.packages.ApplicationStartEvent;
import com.brarofen.logv3.model.packages.ClickEvent;
import com.brarofen.logv3.model.packages.ConsumptionEvent;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;
import com.brarofen.logv3.model.packages.LogReportEvent;
import com.brarofen.logv3.model.packages.ShowEvent;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.logv3.model.packages.ViewLogPackage;

/**
 * {@link LogReporter}的Handler，线程不安全
 */
public class LogHandler {

  /**
   * Name of the background thread on which every posted task runs.
   */
  private static final String LOG_HANDLER_THREAD_NAME = "ui-log-v3-handler";
  private final LogReporter reporter;
  private final Handler handler;
  private final LogTreeProcessor logTreeProcessor;
  /**
   * When true, a task's RuntimeException propagates on the handler thread instead of going to the
   * crash-detail reporter.
   */
  private boolean debug = false;

  /**
   * The last clicked view; it is replaced after each click event is built, so each event carries
   * the click before it.
   */
  private ViewLogPackage referClick;
  /**
   * Copy of referClick, taken when a page or click URL differs from that click's URL.
   */
  private ViewLogPackage fromClick;
  /**
   * The page that was current before the latest reported page show.
   */
  private ViewLogPackage fromPage;
  /**
   * The latest reported page; page-show deduplication compares against its URL.
   */
  private ViewLogPackage currentPage;

  /**
   * Starts a dedicated thread whose looper runs every posted task one at a time, so the navigation
   * fields need no locking among tasks.
   */
  LogHandler(LogReporter reporter) {
    this.reporter = reporter;
    logTreeProcessor = new CommonLogTreeProcessor();
    HandlerThread handlerThread = new HandlerThread(LOG_HANDLER_THREAD_NAME);
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  void handleActive() {
    handler.post(new HandleActiveTask());
  }

  void handleApplicationStart(LaunchSourcePackage launchSourcePackage, ApplicationStartEvent launchEvent) {
    handler.post(new HandleLaunchTask(launchSourcePackage, launchEvent));
  }

  /**
   * Posted rather than done at once, so it applies after shows already queued; the next show of
   * the same URL is then reported again instead of being skipped as a duplicate.
   */
  void handleClearCurrentPage() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        currentPage = null;
      }
    });
  }

  void handlePageShow(LogTreeNode rootNode) {
    handler.post(new HandlePageShowTask(rootNode));
  }

  void handleCardShow(LogTreeNode rootNode) {
    handler.post(new HandleCardShowTask(rootNode));
  }

  void handleClick(LogTreeNode rootNode) {
    handler.post(new HandleClickTask(rootNode));
  }

  /**
   * The view and from_page fields are read on the handler thread when the task runs, not on the
   * caller's thread.
   */
  void handleConsumptionEvent(ConsumptionEvent.Builder consumptionBuilder, ExtraPackage.Builder extra) {
    handler.post(new HandleConsumptionEventTask(consumptionBuilder, extra));
  }

  void handleTaskEvent(TaskEvent.Builder taskEvent, ExtraPackage.Builder extra) {
    handler.post(new HandleTaskEventTask(taskEvent, extra));
  }

  void handleApplicationCrash(ApplicationCrashEvent.Builder crashEventBuilder) {
    // Runs at once on the calling thread instead of being posted, and reads currentPage from that
    // thread outside the handler's ordering.
    new HandleApplicationCrashTask(crashEventBuilder.view(currentPage)).run();
  }

  private void reportEvent(LogReportEvent.Builder builder) {
    reporter.onEvent(builder);
  }

  /**
   * 根据当前的PV更新fromClick
   *
   * @param currentUrl 当前的PV
   */
  private void updateFromClickPackage(String currentUrl) {
    // No click yet means there is no click to come from. Example: refer URL "a/b#x" and current
    // "a/b#y" both cut to "a/b", so fromClick stays; current "a/c" makes fromClick a copy of
    // referClick.
    if (referClick == null) {
      fromClick = null;
    } else if (currentUrl == null && referClick.url_package.url == null) {
      // 都是空，什么都不做
    } else if (currentUrl == null || referClick.url_package.url == null) {
      // Exactly one URL is null, so they count as different.
      fromClick = new ViewLogPackage.Builder(referClick).build();
    } else if (!currentUrl.equals(referClick.url_package.url)) {
      // 考虑特殊情况把URL中#后面的部分去掉之后还不相同才认为是不相同的URL，否则还是使用原始的fromClick
      String currentUrlWithoutSharp = currentUrl.split("#")[0];
      String referPageWithoutSharp = referClick.url_package.url.split("#")[0];
      if (!TextUtils.equals(currentUrlWithoutSharp, referPageWithoutSharp)) fromClick = new ViewLogPackage.Builder(referClick).build();
    }
  }

  /**
   * Reports a consumption event tied to the page state at the moment the task runs.
   */
  private class HandleConsumptionEventTask implements Runnable {

    private final ConsumptionEvent.Builder consumptionBuilder;
    private final ExtraPackage.Builder extraPackageBuilder;

    private HandleConsumptionEventTask(ConsumptionEvent.Builder consumptionBuilder, ExtraPackage.Builder extra) {
      this.consumptionBuilder = consumptionBuilder;
      this.extraPackageBuilder = extra;
    }

    @Override
    public void run() {
      try {
        LogReportEvent.Builder logReportEventBuilder = new LogReportEvent.Builder();
        EventPackage.Builder eventPackageBuilder = new EventPackage.Builder();
        // Sets view and from_page on the caller's builder, overwriting anything the caller put
        // there.
        eventPackageBuilder.consumption_event(consumptionBuilder.view(currentPage)
          .from_page(fromPage).build());
        logReportEventBuilder.event_package(eventPackageBuilder.build());
        logReportEventBuilder.extra_package(extraPackageBuilder.build());
        // Consumption, click, show, activation and launch events here are flagged real-time.
        reportEvent(logReportEventBuilder.real_time(true));

      } catch (RuntimeException e) {
        if (debug) {
          throw e;
        }
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }
  }

  /**
   * Reports a task event with the caller's extra package and no navigation state.
   */
  private class HandleTaskEventTask implements Runnable {

    private final TaskEvent.Builder taskBuilder;
    private final ExtraPackage.Builder extraPackageBuilder;

    private HandleTaskEventTask(TaskEvent.Builder taskBuilder, ExtraPackage.Builder extraPackageBuilder) {
      this.taskBuilder = taskBuilder;
      this.extraPackageBuilder = extraPackageBuilder;
    }

    @Override
    public void run() {
      try {
        LogReportEvent.Builder logReportEventBuilder = new LogReportEvent.Builder();
        EventPackage.Builder eventPackageBuilder = new EventPackage.Builder();
        eventPackageBuilder.task_event(taskBuilder.build());
        logReportEventBuilder.event_package(eventPackageBuilder.build());
        logReportEventBuilder.extra_package(extraPackageBuilder.build());
        // Task events are the one kind here sent with real_time false.
        reportEvent(logReportEventBuilder.real_time(false));

      } catch (RuntimeException e) {
        if (debug) {
          throw e;
        }
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }
  }

  /**
   * Reports a click with the previous click as refer_click, then makes this click the new
   * referClick.
   */
  private class HandleClickTask implements Runnable {

    private final LogTreeNode rootNode;

    private HandleClickTask(LogTreeNode rootNode) {
      this.rootNode = rootNode;
    }

    @Override
    public void run() {
      try {
        LogTreeProcessor.ViewLogModelV3 model = logTreeProcessor.buildViewLogModel(rootNode);

        LogReportEvent.Builder logReportEventBuilder = new LogReportEvent.Builder();
        EventPackage.Builder eventPackageBuilder = new EventPackage.Builder();
        ClickEvent.Builder clickEventBuilder = new ClickEvent.Builder();
        ViewLogPackage.Builder viewLogPackageBuilder = model.viewLogBuilder;
        // Compares the clicked view's URL with the previous click before copying fromClick into
        // the event.
        updateFromClickPackage(viewLogPackageBuilder.url_package.url);

        clickEventBuilder.click(viewLogPackageBuilder.build())
          .refer_click(new ViewLogPackage.Builder(referClick).build())
          .from_click(new ViewLogPackage.Builder(fromClick).build());

        // Replaced only after the event holds the old value; moving this above the click builder
        // would make refer_click equal the click itself.
        referClick = viewLogPackageBuilder.build();
        eventPackageBuilder.click_event(clickEventBuilder.build());
        logReportEventBuilder.event_package(eventPackageBuilder.build());
        ExtraPackage.Builder e = model.extraBuilder;
        logReportEventBuilder.extra_package(e.build());
        reportEvent(logReportEventBuilder.real_time(true));
      } catch (RuntimeException e) {
        if (debug) {
          throw e;
        }
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }
  }

  /**
   * Reports a card show with a snapshot of the navigation state; unlike a page show, it changes
   * none of it.
   */
  private class HandleCardShowTask implements Runnable {

    private final LogTreeNode rootNode;

    private HandleCardShowTask(LogTreeNode rootNode) {
      this.rootNode = rootNode;
    }

    @Override
    public void run() {
      try {
        LogTreeProcessor.ViewLogModelV3 model = logTreeProcessor.buildViewLogModel(rootNode);

        LogReportEvent.Builder logReportEventBuilder = new LogReportEvent.Builder();
        EventPackage.Builder eventPackageBuilder = new EventPackage.Builder();
        ShowEvent.Builder showEventBuilder = new ShowEvent.Builder();
        ViewLogPackage.Builder viewLogPackageBuilder = model.viewLogBuilder;
        // A card show always carries type CARD and the current fromPage, referClick and fromClick.
        showEventBuilder.type(ShowEvent.Type.CARD)
          .view(viewLogPackageBuilder.build())
          .from_page(new ViewLogPackage.Builder(fromPage).build())
          .refer_click(new ViewLogPackage.Builder(referClick).build())
          .from_click(new ViewLogPackage.Builder(fromClick).build());

        eventPackageBuilder.show_event(showEventBuilder.build());
        logReportEventBuilder.event_package(eventPackageBuilder.build());
        ExtraPackage.Builder e = model.extraBuilder;
        logReportEventBuilder.extra_package(e.build());
        reportEvent(logReportEventBuilder.real_time(true));
      } catch (RuntimeException e) {
        if (debug) {
          throw e;
        }
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }
  }

  /**
   * Reports a page show and moves the page history forward one step.
   */
  private class HandlePageShowTask implements Runnable {

    private final LogTreeNode rootNode;

    private HandlePageShowTask(LogTreeNode rootNode) {
      this.rootNode = rootNode;
    }

    @Override
    public void run() {
      try {
        LogTreeProcessor.ViewLogModelV3 model = logTreeProcessor.buildViewLogModel(rootNode);

        LogReportEvent.Builder logReportEventBuilder = new LogReportEvent.Builder();
        EventPackage.Builder eventPackageBuilder = new EventPackage.Builder();
        ShowEvent.Builder showEventBuilder = new ShowEvent.Builder();
        ViewLogPackage.Builder viewLogPackageBuilder = model.viewLogBuilder;
        // Reports only a non-empty URL that differs from currentPage's URL; showing "home" twice
        // in a row reports it once.
        if (viewLogPackageBuilder.url_package != null && !TextUtils.isEmpty(viewLogPackageBuilder.url_package.url)
          // No duplicated url
          && !(currentPage != null && currentPage.url_package != null
          && currentPage.url_package.url != null && currentPage.url_package.url.equals(viewLogPackageBuilder.url_package.url))) {
          // Order matters: fromClick is checked against the new URL, then the old current page
          // becomes fromPage, then the new page becomes current.
          updateFromClickPackage(viewLogPackageBuilder.url_package.url);
          fromPage = new ViewLogPackage.Builder(currentPage).build();
          currentPage = viewLogPackageBuilder.build();
          showEventBuilder.type(ShowEvent.Type.PAGE)
            .view(viewLogPackageBuilder.build())
            .from_page(new ViewLogPackage.Builder(fromPage).build())
            .refer_click(new ViewLogPackage.Builder(referClick).build())
            .from_click(new ViewLogPackage.Builder(fromClick).build());

          eventPackageBuilder.show_event(showEventBuilder.build());
          logReportEventBuilder.event_package(eventPackageBuilder.build());
          ExtraPackage.Builder e = model.extraBuilder;
          logReportEventBuilder.extra_package(e.build());
          reportEvent(logReportEventBuilder.real_time(true));
          // Debug logcat line with the URL of each page show that gets reported.
          Log.d(LogHandler.class.getSimpleName(), "[Page Show] " + viewLogPackageBuilder.url_package.url);
        }
      } catch (RuntimeException e) {
        if (debug) {
          throw e;
        }
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }
  }

  /**
   * Reports an activation event carrying the reporter's device package.
   */
  private class HandleActiveTask implements Runnable {
    @Override
    public void run() {
      try {
        LogReportEvent.Builder builder = new LogReportEvent.Builder();
        ApplicationActiveEvent.Builder activeEventBuilder = new ApplicationActiveEvent
          .Builder();
        EventPackage.Builder eventBuilder = new EventPackage.Builder();
        eventBuilder.active_event(activeEventBuilder.build());
        builder.event_package(eventBuilder.build());
        //构造extra package
        ExtraPackage.Builder extraBuilder = new ExtraPackage.Builder();
        extraBuilder.device_package(reporter.getDevicePackage());
        builder.extra_package(extraBuilder.build());
        reportEvent(builder.real_time(true));
      } catch (RuntimeException e) {
        if (debug) {
          throw e;
        }
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }

  }

  /**
   * Builds a crash event with the device package and sends it through the reporter's synchronous
   * path; it has no catch, so failures reach the caller.
   */
  private class HandleApplicationCrashTask implements Runnable {

    private final ApplicationCrashEvent.Builder crashEventBuilder;

    private HandleApplicationCrashTask(ApplicationCrashEvent.Builder crashEventBuilder) {
      this.crashEventBuilder = crashEventBuilder;
    }

    @Override
    public void run() {
      LogReportEvent.Builder builder = new LogReportEvent.Builder();
      EventPackage.Builder eventBuilder = new EventPackage.Builder();
      eventBuilder.crash_event(crashEventBuilder.build());
      builder.event_package(eventBuilder.build());
      //构造extra package
      ExtraPackage.Builder extraBuilder = new ExtraPackage.Builder();
      extraBuilder.device_package(reporter.getDevicePackage());
      builder.extra_package(extraBuilder.build());
      // onEventSync instead of the onEvent used by reportEvent in every other task.
      reporter.onEventSync(builder);
    }
  }

  /**
   * Reports an application start, first resetting or keeping navigation state according to the
   * start reason.
   */
  private class HandleLaunchTask implements Runnable {

    private final ApplicationStartEvent launchPackage;
    private final LaunchSourcePackage launchSourcePackage;

    private HandleLaunchTask(LaunchSourcePackage launchSourcePackage, ApplicationStartEvent launchEvent) {
      this.launchSourcePackage = launchSourcePackage;
      launchPackage = launchEvent;
    }

    @Override
    public void run() {
      try {
        // A NEW start drops all navigation history, so the first page afterwards has no fromPage
        // or click context.
        if (launchPackage.reason == ApplicationStartEvent.Reason.NEW) {
          referClick = null;
          fromClick = null;
          fromPage = null;
          currentPage = null;
        }

        // The launch source is updated for every reason except RESTART.
        if (launchPackage.reason != ApplicationStartEvent.Reason.RESTART) {
          reporter.updateLaunchSource(launchSourcePackage);
        }

        //构造logreportevent
        LogReportEvent.Builder builder = new LogReportEvent.Builder();
        EventPackage.Builder eventBuilder = new EventPackage.Builder();
        eventBuilder.start_event(launchPackage);
        builder.event_package(eventBuilder.build());
        //构造extra package
        ExtraPackage.Builder extraBuilder = new ExtraPackage.Builder();
        // The extra package here has no device package, unlike activation and crash events.
        builder.extra_package(extraBuilder.build());

        reportEvent(builder.real_time(true));
      } catch (RuntimeException e) {
        if (debug) {
          throw e;
        }
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }
  }

}
