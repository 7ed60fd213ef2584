/*
 * Records logging metadata on Android views as keyed tags and turns view hierarchies into log
 * trees for reporting. Setters store the vertical, URI segment, params, anchor, module, view
 * package, index, extra packages and show flags on a view, and the static getters read them back
 * by type. On a page show, card show or click it checks for the main thread, picks a popup or
 * common tree builder, builds a LogTreeNode tree from the view and passes it to LogHandler, which
 * wraps the LogReporter. Activity lifecycle calls go to LaunchLogger, and ActiveLogger and
 * LaunchLogger call back through the Executor methods. The single instance comes from init, or
 * lazily from getLogger after preInit.
 */
package com.brarofen.logv3.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.logv3.LogConfiguration;
import com.brarofen.logv3.LogReporter;
import com.brarofen.logv3.LogReporterFactory;
import com.brarofen.logv3.model.packages.ApplicationCrashEvent;
import com.brarofen.logv3.model.packages.ApplicationStartEvent;
import com.brarofen.logv3.model.packages.CardPackage;
import com.brarofen.logv3.model.packages.ConsumptionEvent;
import com.brarofen.logv3.model.packages.ContentPackage;
import com.brarofen.logv3.model.packages.DownloadPackage;
import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.FeedPackage;
import com.brarofen.logv3.model.packages.GameLauncherPackage;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;
import com.brarofen.logv3.model.packages.ResourcePackage;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.logv3.model.packages.UrlPackage;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.treebuilder.CommonLogTreeBuilder;
import com.brarofen.logv3.toolkit.treebuilder.LogTreeBuilder;
import com.brarofen.logv3.toolkit.treebuilder.PopupLogTreeBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements both Executor interfaces so the ActiveLogger and LaunchLogger it creates with this
 * can reach the configuration and the LogHandler through logActive, logLaunch and getLaunchSource.
 */
public class LogManager implements ActiveLogger.Executor, LaunchLogger.Executor {

  /**
   * Supplies the LogConfiguration that getLogger uses when it has to run init itself; it is set
   * through preInit.
   */
  public static interface ConfigGenerator {
    public LogConfiguration generatorConfig();
  }

  private static final String TAG = LogManager.class.getSimpleName();

  /**
   * Each LOG_ID_* constant is a resource id used as a key for View.setTag(int, Object), which
   * Android requires to be an application resource id. Each key holds one kind of metadata, so the
   * tags do not overwrite each other.
   */
  private static final int LOG_ID_PAGE_VERTICAL =
      com.brarofen.log.R.id.tag_log_page_vertical;

  private static final int LOG_ID_PAGE_URI =
      com.brarofen.log.R.id.tag_log_page_uri;

  private static final int LOG_ID_PAGE_URI_PARAMS =
      com.brarofen.log.R.id.tag_log_page_uri_params;

  private static final int LOG_ID_PAGE_URI_ANCHOR =
      com.brarofen.log.R.id.tag_log_page_uri_anchor;

  private static final int LOG_ID_MODULE =
      com.brarofen.log.R.id.tag_log_module;

  private static final int LOG_ID_VIEW_PACKAGE =
      com.brarofen.log.R.id.tag_log_view_packages;

  private static final int LOG_ID_INDEX_PACKAGE =
      com.brarofen.log.R.id.tag_log_index_packages;

  private static final int LOG_ID_EXTRA_PACKAGES =
      com.brarofen.log.R.id.tag_log_extra_packages;

  private static final int LOG_ID_VIEW_ENABLE_CARD_SHOW =
      com.brarofen.log.R.id.tag_log_view_enable_card_show;

  private static final int LOG_ID_VIEW_ENABLE_SUB_CARD_SHOW =
      com.brarofen.log.R.id.tag_log_view_enable_sub_card_show;

  private static final int LOG_ID_FORBIDDEN_PAGE_SHOW =
      com.brarofen.log.R.id.tag_log_forbidden_page_show;

  /**
   * Process-wide instance; assigned only in init, and only while it is still null.
   */
  private static LogManager logManager;

  /**
   * When true, runtime errors inside logging calls are rethrown to the caller; when false they go
   * to LogUncaughtExceptionHandler.reportLogCrashDetail and the call returns normally.
   */
  private static boolean debug = false;

  private final LogConfiguration configuration;

  private final ActiveLogger activeLogger;

  private final LaunchLogger launchLogger;

  private final LogHandler logHandler;

  protected final LogReporter reporter;

  private static ConfigGenerator logGenerator;
  private static Context logContext;

  /**
   * Only records the generator and context. Nothing is built until getLogger finds no instance, so
   * this must run before the first getLogger call unless init has already run.
   */
  public static void preInit(ConfigGenerator generator, Context context) {
    logGenerator = generator;
    logContext = context;
  }

  /**
   * Only the first call has an effect. It builds a LogManagerLiteImpl, installs a
   * LogUncaughtExceptionHandler as the thread default in place of any earlier default, and
   * constructs an ANRWatchDog; later calls with another configuration are ignored.
   */
  public static void init(Context context, LogConfiguration configuration) {
    if (logManager == null) {
      logManager = new LogManagerLiteImpl(context, configuration);
      Thread.setDefaultUncaughtExceptionHandler(new LogUncaughtExceptionHandler(context));
      new ANRWatchDog();
    }
  }

  /**
   * The reporter is created before logHandler because the handler is built around it; in the other
   * order LogHandler would receive null.
   */
  protected LogManager(Context context, LogConfiguration configuration) {
    this.configuration = configuration;

    activeLogger = new ActiveLogger(this);
    launchLogger = new LaunchLogger(this);
    reporter = LogReporterFactory.newLogReporter(context, configuration);
    logHandler = new LogHandler(reporter);
  }

  /**
   * Returns the instance from init, or runs init with the preInit context and a configuration
   * freshly produced by the generator.
   */
  public static LogManager getLogger() {
    if (logManager == null) {
      init(logContext, logGenerator.generatorConfig());
    }
    return logManager;
  }

  public ActiveLogger getActiveLogger() {
    return activeLogger;
  }

  public LaunchLogger getLaunchLogger() {
    return launchLogger;
  }

  // LaunchLogger
  @Override
  public LaunchSourcePackage getLaunchSource(Intent intent) {
    // LaunchLogger asks here for the launch source of an intent, and the configuration decides it.
    return configuration.getLaunchSource(intent);
  }

  // LaunchLogger
  public void activityOnCreate(Activity activity, Intent intent, Bundle savedInstanceState) {
    launchLogger.activityOnCreate(activity, intent, savedInstanceState);
  }

  public void activityOnNewIntent(Activity activity, Intent intent) {
    launchLogger.activityOnNewIntent(activity, intent);
  }

  public void activityOnRestart(Activity activity, Intent intent) {
    launchLogger.activityOnRestart(activity, intent);
  }

  public void activityOnDestroy(Activity activity) {
    launchLogger.activityOnDestroy(activity);
  }

  public void activityOnUserLeave(Activity activity) {
    launchLogger.activityOnUserLeave(activity);
  }

  /**
   * Called back by ActiveLogger through its Executor interface and handed straight to LogHandler.
   */
  @Override
  public void logActive() {
    logHandler.handleActive();
  }

  // LaunchLogger
  @Override
  public void logLaunch(LaunchSourcePackage launchSource, ApplicationStartEvent start) {
    // Called back by LaunchLogger with a launch source and a start event, which go to LogHandler
    // together as one application start.
    logHandler.handleApplicationStart(launchSource, start);
  }

  /**
   * The main-thread check runs inside the try, so a call from another thread is rethrown or
   * reported according to debug, like any other error here.
   */
  public void clearCurrentPage() {
    try {
      checkUIThread();
      logHandler.handleClearCurrentPage();
    } catch (RuntimeException e) {
      if (debug) {
        throw e;
      } else {
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }
  }

  /**
   * Needs an Activity to reach the window's decor view. Any other Context, such as an application
   * context, only gets a warning and no page is logged.
   */
  public void logPageShow(Context context) {
    if (!(context instanceof Activity)) {
      Log.w(TAG, "logPageShow get a Context that is not an Activity");
      return;
    }
    try {
      checkUIThread();
      // calculate(create) current page package
      Activity activity = (Activity) context;
      // The decor view is tagged as a PAGE element with no action or name, replacing any view
      // package set on it earlier, and the whole window hierarchy is then built into the tree.
      View decorView = activity.getWindow().getDecorView();
      // set to decorView
      setViewPackageTag(decorView, ViewLogPackage.Element.PAGE, null, null);
      // use decorView to build log tree
      LogTreeNode logTree = buildLogTree(decorView);

      logHandler.handlePageShow(logTree);
    } catch (RuntimeException e) {
      if (debug) {
        throw e;
      } else {
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }
  }

  public void logPageShow(View decorView) {
    throw new RuntimeException("Stub!");
  }

  public void updateCurrentPage(View decorView) {
    throw new RuntimeException("Stub!");
  }

  /**
   * Unlike a page show, the tree starts at the given view. The main-thread and attachment checks
   * run first, and any RuntimeException from them or from building follows the debug rule.
   */
  public void logCardShow(View view) {
    try {
      checkUIThread();
      ViewUtils.checkAttachedToDecorView(view);

      logHandler.handleCardShow(buildLogTree(view));
    } catch (RuntimeException e) {
      if (debug) {
        throw e;
      } else {
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }
  }

  public void logCardShow(View page, View view) {
    throw new RuntimeException("Stub!");
  }

  /**
   * Same steps as logCardShow, but the tree goes to the click handler.
   */
  public void logClick(View view) {
    try {
      checkUIThread();
      ViewUtils.checkAttachedToDecorView(view);

      logHandler.handleClick(buildLogTree(view));
    } catch (RuntimeException e) {
      if (debug) {
        throw e;
      } else {
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }
  }

  public void logClick(View page, View view) {
    throw new RuntimeException("Stub!");
  }

  /**
   * Unlike the view events, this has no main-thread check and no catch; the builders go to
   * LogHandler as given, with no view tree.
   */
  public void logConsumptionEvent(ConsumptionEvent.Builder consumptionEventBuilder,
                                  ExtraPackage.Builder extraPackagesBuilder) {
    logHandler.handleConsumptionEvent(consumptionEventBuilder, extraPackagesBuilder);
  }

  public void logConsumptionEvent(ConsumptionEvent.Builder consumptionEventBuilder,
                                  ExtraPackage.Builder extraPackagesBuilder,
                                  ViewLogPackage page) {
    throw new RuntimeException("Stub!");
  }

  /**
   * Like logConsumptionEvent, this goes straight to LogHandler with no thread check or catch.
   */
  public void logTaskEvent(TaskEvent.Builder task, ExtraPackage.Builder extraPackagesBuilder) {
    logHandler.handleTaskEvent(task, extraPackagesBuilder);
  }

  /**
   * Wraps the crash text and type in a fresh ApplicationCrashEvent builder; the handler receives
   * the builder, not a built event.
   */
  public void logApplicationCrash(ApplicationCrashEvent.Type crashType, String crashLog) {
    ApplicationCrashEvent.Builder builder = new ApplicationCrashEvent.Builder();
    builder.detail(crashLog).type(crashType);

    logHandler.handleApplicationCrash(builder);
  }

  public void pushPopupWindow(View dropDownView) {
  }

  public void popPopupWindow() {
  }

  public ViewLogPackage buildPageViewLogPackage(View decorView) {
    throw new RuntimeException("Stub!");
  }

  /**
   * Tags the fragment root first so the vertical and URI are already on the view when logPageShow
   * runs. The root's context must be an Activity, or only a warning is logged.
   */
  public void onFragmentInflated(View rootView, UrlPackage.Vertical vertical, UriSegment logUriSegment,
                                 BasicNameValuePair... logUriParams) {

    setPageVerticalTag(rootView, vertical);
    setPageUriTag(rootView, logUriSegment, logUriParams);

    logPageShow(rootView.getContext());
  }

  /**
   * List form of the method above; the params list is stored as given when it is non-empty.
   */
  public void onFragmentInflated(View rootView, UrlPackage.Vertical vertical, UriSegment logUriSegment,
                                 List<BasicNameValuePair> logUriParams) {
    setPageVerticalTag(rootView, vertical);
    setPageUriTag(rootView, logUriSegment, logUriParams);

    logPageShow(rootView.getContext());
  }

  /**
   * 设置页面对应的 vertical 信息。支持 null。
   *
   * @param view
   * @param vertical 页面对应的 vertical ，支持 null
   * @return LogManager，可方便对 log 进行链式调用
   */
  public LogManager setPageVerticalTag(View view, UrlPackage.Vertical vertical) {
    view.setTag(LOG_ID_PAGE_VERTICAL, vertical);

    return this;
  }

  /**
   * 设置页面对应的 uri 信息。
   *
   * @param view
   * @param segment 页面对应的 uri 描述，支持 null
   * @return LogManager，可方便对 log 进行链式调用
   */
  public LogManager setPageUriTag(View view, UriSegment segment) {
    view.setTag(LOG_ID_PAGE_URI, segment);

    return this;
  }

  /**
   * 设置页面对应的 uri 信息，参数列表非空时一并设置。
   *
   * @param view
   * @param segment 页面对应的 uri 描述，支持 null
   * @return LogManager，可方便对 log 进行链式调用
   */
  @SuppressWarnings("unchecked")
  public LogManager setPageUriTag(View view, UriSegment segment, List<BasicNameValuePair> params) {
    // The segment is always written, so null clears it, but params are written only when
    // non-empty: a call with an empty list leaves params from an earlier call on the view.
    view.setTag(LOG_ID_PAGE_URI, segment);
    if (!CollectionUtils.isEmpty(params)) {
      view.setTag(LOG_ID_PAGE_URI_PARAMS, params);
    }
    return this;
  }

  /**
   * 设置页面对应的 uri 信息，参数不为 null 时一并设置。
   *
   * @param view
   * @param segment 页面对应的 uri 描述，支持 null
   * @return LogManager，可方便对 log 进行链式调用
   */
  public LogManager setPageUriTag(View view, UriSegment segment, BasicNameValuePair... params) {
    // Varargs with no arguments arrive as an empty array, so they take the list path and leave
    // existing params alone. Only an explicit null array falls to the segment-only overload, with
    // the same result for params.
    if (params != null) {
      List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
      Collections.addAll(pairs, params);
      return setPageUriTag(view, segment, pairs);
    } else {
      return setPageUriTag(view, segment);
    }
  }

  public LogManager setPageUriAnchorTag(View view, String anchor) {
    view.setTag(LOG_ID_PAGE_URI_ANCHOR, anchor);

    return this;
  }

  /**
   * Params depend on a page URI: they are stored only when the view already carries a URI segment
   * or anchor tag, so set those first. Otherwise debug throws and normal mode ignores the call.
   */
  public LogManager setPageUriParamsTag(View view, List<BasicNameValuePair> params) {
    // page_uri is a dependency properties
    if (view.getTag(LOG_ID_PAGE_URI) != null || view.getTag(LOG_ID_PAGE_URI_ANCHOR) != null) {
      view.setTag(LOG_ID_PAGE_URI_PARAMS, params);

    } else {
      if (debug) {
        throw new RuntimeException("setPageUriParamsTag on a view which has no page uri segment");
      }
    }
    return this;
  }

  /**
   * A null array changes nothing; an empty one stores an empty list if the URI precondition holds.
   */
  public LogManager setPageUriParamsTag(View view, BasicNameValuePair... params) {
    if (params != null) {
      List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
      Collections.addAll(pairs, params);
      return setPageUriParamsTag(view, pairs);
    }

    return this;
  }

  /**
   * Each static getter returns null both when the tag is absent and when it holds an object of
   * another type.
   */
  public static UrlPackage.Vertical getPageVerticalTag(View view) {
    Object verticalEnum = view.getTag(LOG_ID_PAGE_VERTICAL);
    return (verticalEnum instanceof UrlPackage.Vertical ? (UrlPackage.Vertical) verticalEnum : null);
  }

  public static UriSegment getPageUriTag(View view) {
    Object uriSegment = view.getTag(LOG_ID_PAGE_URI);
    return (uriSegment instanceof UriSegment ? (UriSegment) uriSegment : null);
  }

  public static String getPageUriAnchorTag(View view) {
    Object uriAnchor = view.getTag(LOG_ID_PAGE_URI_ANCHOR);
    return (uriAnchor instanceof String ? (String) uriAnchor : null);
  }

  @SuppressWarnings("unchecked")
  public static List<BasicNameValuePair> getPageUriParamsTag(View view) {
    Object params = view.getTag(LOG_ID_PAGE_URI_PARAMS);
    // The instanceof test covers only List itself; because of erasure, element types are not
    // checked at runtime.
    return (params instanceof List<?> ? (List<BasicNameValuePair>) params : null);
  }

  /**
   * 设置模块标签。
   *
   * @param view
   * @param name 模块名称
   * @return LogManager，可方便对 log 进行链式调用
   */
  public LogManager setModuleTag(View view, String name) {
    view.setTag(LOG_ID_MODULE, name);

    return this;
  }

  public static String getModuleTag(View view) {
    Object moduleName = view.getTag(LOG_ID_MODULE);
    return moduleName instanceof String ? (String) moduleName : null;
  }

  public LogManager setViewPackageTag(View view, ViewLogPackage.Element element,
                                      ViewLogPackage.Action action, String name) {
    return setViewPackageTag(view, element, action, null, name);
  }

  public LogManager setViewPackageTag(View view, ViewLogPackage.Element element,
                                      ViewLogPackage.Action action,
                                      UrlPackage.Vertical vertical, String name) {
    // Replaces any view package already on the view; the elementId form below stores the same
    // fields plus elementId.
    view.setTag(LOG_ID_VIEW_PACKAGE, buildViewPackage(element, action, vertical, name));
    return this;
  }

  public LogManager setViewPackageTag(View view, ViewLogPackage.Element element,
                                      ViewLogPackage.Action action,
                                      UrlPackage.Vertical vertical, String name, Long elementId) {
    view.setTag(LOG_ID_VIEW_PACKAGE, new ViewPackage(element, action, vertical, name, elementId));
    return this;
  }

  public static ViewPackage getViewPackageTag(View view) {
    Object viewPackage = view.getTag(LOG_ID_VIEW_PACKAGE);
    return viewPackage instanceof ViewPackage ? (ViewPackage) viewPackage : null;
  }

  /**
   * Passes the current IndexPackage, or null when none is set, to the builder so its other fields
   * carry over, then stores a new package with only the index replaced.
   */
  public LogManager setIndex(View view, int index) {
    ViewLogPackage.IndexPackage oldIndexPackage = getLogIndexPackageTag(view);
    ViewLogPackage.IndexPackage newPackage =
        new ViewLogPackage.IndexPackage.Builder(oldIndexPackage).index(index).build();
    setLogIndexPackageTag(view, newPackage);

    return this;
  }

  public LogManager setLogIndexPackageTag(View view, ViewLogPackage.IndexPackage indexPackage) {
    view.setTag(LOG_ID_INDEX_PACKAGE, indexPackage);
    return this;
  }

  public static ViewLogPackage.IndexPackage getLogIndexPackageTag(View view) {
    Object indexPackage = view.getTag(LOG_ID_INDEX_PACKAGE);
    return indexPackage instanceof ViewLogPackage.IndexPackage ?
        (ViewLogPackage.IndexPackage) indexPackage : null;
  }

  /**
   * These setters fill fields of one ExtraPackage.Builder kept per view, so several packages
   * accumulate on the same view; setting the same kind again replaces that field.
   */
  public LogManager setContentPackageTag(View view, ContentPackage contentPackage) {
    getLogExtraPackageBuilder(view).content_package(contentPackage);

    return this;
  }

  public LogManager setFeedPackageTag(View view, FeedPackage feedPackage) {
    getLogExtraPackageBuilder(view).feed_package(feedPackage);

    return this;
  }

  public LogManager setCardPackageTag(View view, CardPackage cardPackage) {
    getLogExtraPackageBuilder(view).card_package(cardPackage);

    return this;
  }

  public LogManager setResroucePackageTag(View view, ResourcePackage resourcePackage) {
    getLogExtraPackageBuilder(view).resource_package(resourcePackage);

    return this;
  }

  public LogManager setGameLauncherPackageTag(View view, GameLauncherPackage gameLauncherPackage) {
    getLogExtraPackageBuilder(view).game_launcher_package(gameLauncherPackage);

    return this;
  }

  public LogManager setDownloadPackageTag(View view, DownloadPackage downloadPackage) {
    getLogExtraPackageBuilder(view).download_package(downloadPackage);

    return this;
  }

  /**
   * Creates and stores the builder on first use, so every later call for that view, including the
   * setters above, gets the same instance.
   */
  public static ExtraPackage.Builder getLogExtraPackageBuilder(View view) {
    Object builder = view.getTag(LOG_ID_EXTRA_PACKAGES);
    if (builder == null) {
      builder = new ExtraPackage.Builder();
      view.setTag(LOG_ID_EXTRA_PACKAGES, builder);
    }
    return (ExtraPackage.Builder) builder;
  }

  private static ViewPackage buildViewPackage(ViewLogPackage.Element element,
                                              ViewLogPackage.Action action,
                                              UrlPackage.Vertical vertical,
                                              String name) {
    return new ViewPackage(element, action, vertical, name);
  }

  /**
   * Compares the main looper with the current thread's looper; a thread without a looper gets null
   * and so also fails the check.
   */
  private static void checkUIThread() {
    if (Looper.getMainLooper() != Looper.myLooper()) {
      throw new IllegalStateException("Must be called in UI thread.");
    }
  }

  /**
   * A view containing a drop-down view is built with the popup builder and any other view with the
   * common one. On a RuntimeException, debug rethrows; otherwise the error is reported and null is
   * returned.
   */
  private static LogTreeNode buildLogTree(View decorView) {
    LogTreeBuilder builder = null;
    try {
      boolean isPopupView = PopupLogTreeBuilder.findDropDownView(decorView) != null;

      if (isPopupView) {
        builder = new PopupLogTreeBuilder();
      } else {
        builder = new CommonLogTreeBuilder();
      }

      return builder.buildLogTree(decorView);
    } catch (RuntimeException e) {
      if (debug) {
        throw e;
      } else {
        LogUncaughtExceptionHandler.reportLogCrashDetail(e);
      }
    }

    return null;
  }

  /**
   * The presence of any non-null tag is the flag, so a plain Object serves as the marker; calling
   * again keeps the existing marker.
   */
  public LogManager setViewEnableCardShow(View view) {
    Object object = view.getTag(LOG_ID_VIEW_ENABLE_CARD_SHOW);
    if (object == null) {
      object = new Object();
      view.setTag(LOG_ID_VIEW_ENABLE_CARD_SHOW, object);
    }
    return this;
  }

  public static boolean isViewAbleLogCardShow(View view) {
    Object object = view.getTag(LOG_ID_VIEW_ENABLE_CARD_SHOW);
    return (object != null);
  }

  public LogManager setViewEnableSubCardShow(View view) {
    Object object = view.getTag(LOG_ID_VIEW_ENABLE_SUB_CARD_SHOW);
    if (object == null) {
      object = new Object();
      view.setTag(LOG_ID_VIEW_ENABLE_SUB_CARD_SHOW, object);
    }
    return this;
  }

  public static boolean isViewAbleLogSubCardShow(View view) {
    Object object = view.getTag(LOG_ID_VIEW_ENABLE_SUB_CARD_SHOW);
    return (object != null);
  }

  /**
   * true adds the marker if it is absent and false removes it, so repeated calls with the same
   * value change nothing.
   */
  public LogManager setForbiddenPageShow(View view, boolean forbidden) {
    Object object = view.getTag(LOG_ID_FORBIDDEN_PAGE_SHOW);
    if (forbidden) {
      if (object == null) {
        object = new Object();
        view.setTag(LOG_ID_FORBIDDEN_PAGE_SHOW, object);
      }
    } else {
      if (object != null) {
        view.setTag(LOG_ID_FORBIDDEN_PAGE_SHOW, null);
      }
    }
    return this;
  }

  public static boolean isForbiddenPageShow(View view) {
    Object object = view.getTag(LOG_ID_FORBIDDEN_PAGE_SHOW);
    return (object != null);
  }
}
