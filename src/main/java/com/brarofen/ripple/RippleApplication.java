/*
 * Sets up each app process. Every process gets MultiDex, the crash handler, the native-library
 * loader, the account SDK, the web-download provider and Intercom. Only the process named
 * com.brarofen runs initMainProcess, which builds the data context, the account manager, the
 * preferences and the feature managers, then starts offline scheduling, the client config check,
 * the survey watcher thread and push. Other code reaches these objects through the static
 * getInstance and its getters. Login and logout callbacks swap the per-user preference store and
 * start or stop user services.
 */
package com.brarofen.ripple;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.common.soloader.SoLoaderShim;
import com.squareup.leakcanary.LeakCanary;
import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.account.AccountParams;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.helper.AccountHelper;
import com.brarofen.account.listener.IAccountListener;
import com.brarofen.account.manage.SnsManager;
import com.brarofen.account.manage.WDJAccountManager;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.services.AlarmService;
import com.brarofen.base.utils.LibraryLoaderHelper;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.image.ImageManager;
import com.brarofen.logv3.LogReporter;
import com.brarofen.logv3.model.packages.ClientPackage;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.p4.client.PhoenixDataClient;
import com.brarofen.push2.PushClient;
import com.brarofen.push2.PushConfig;
import com.brarofen.ripple.activity.HomeActivity;
import com.brarofen.ripple.feedback.ZendeskHelper;
import com.brarofen.ripple.follow3.FollowManager;
import com.brarofen.ripple.model.UserDataCache;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.notification.NotificationClickHandler;
import com.brarofen.ripple.notification.RipplePushEntityProcessor;
import com.brarofen.ripple.offline.OfflineEnvironmentWatcher;
import com.brarofen.ripple.offline.OfflineManager;
import com.brarofen.ripple.playexp.RippleWebDownloadProvider;
import com.brarofen.ripple.offline.OfflineScheduler;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple.preference.ConfigPref;
import com.brarofen.ripple.preference.UserPref;
import com.brarofen.ripple.search.manage.SearchHistoryManager;
import com.brarofen.ripple.service.BoxService;
import com.brarofen.ripple.service.ClientConfigFetcher;
import com.brarofen.ripple.service.RippleAlarmService;
import com.brarofen.ripple.util.UninstallGuardUtils;
import com.brarofen.ripple.view.video2.MediaPlayerPool;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.Config;
import com.brarofen.ripple_framework.RippleAppConfig;
import com.brarofen.ripple_framework.http.cache.FileCacheStrategy;
import com.brarofen.ripple_framework.log.GoogleAnalyticsLogger;
import com.brarofen.ripple_framework.log.QingmangLogger;
import com.brarofen.ripple_framework.manager.IFavoriteManager;
import com.brarofen.ripple_framework.navigation.ObjectHolder;
import com.brarofen.rpc.http.client.DataApi;
import com.brarofen.rpc.http.provider.CookieProvider;
import com.brarofen.udid.UDIDUtil;
import com.brarofen.update.LocalUpdateService;
import com.brarofen.update.UpdateApplication;
import com.brarofen.update.toolkit.UpdateService;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * One instance per process, stored statically in attachBaseContext; extending the update
 * application lets generateUpdateParams feed the update service.
 */
public class RippleApplication extends UpdateApplication<UpdateService> {

  private static final String SURVEY_URL = "http://www.diaochapai.com/survey1456647";

  private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
  private static final String WECHAT_API_ID = "YOUR_WECHAT_APP_ID";
  public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
  public static final String MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY";
  private static final String RIPPLE_EX_PATH = "/ripple/app/";
  private static final String RIPPLE_IN_PATH = "/data/com.brarofen.ripple/files/";
  private static final String RIPPLE_NAME = "ripple";
  /**
   * onCreate compares this with the running process name, and only an exact match runs
   * initMainProcess, so suffixed processes such as the download one skip it.
   */
  private static final String RIPPLE_PROCESS_NAME = "com.brarofen";
  /**
   * Suffix of the web-download process's name; onCreate forces debug off in that process.
   */
  private static final String WEBDOWNLOAD_PROCESS_SUFFIX = ":playexp.download";
  /**
   * Set in attachBaseContext, before onCreate, so getInstance and the native-library handler can
   * use it from then on.
   */
  private static RippleApplication application;

  private WDJAccountManager wdjAccountManager;
  private FollowManager followManager;
  /**
   * The only feature object built when the application object is constructed, so getFeedState is
   * non-null in every process.
   */
  private final FeedState feedState = new FeedState();
  private OfflineManager offlineManager;
  private LocalAppManager localAppManager;
  private ZendeskHelper zendeskHelper;
  private MediaPlayerPool mediaPlayerPool;
  private SearchHistoryManager searchHistoryManager;

  private ConfigPref configPref;
  private CommonPref commonPref;
  private UserPref userPref;
  private UserDataCache userDataCache;

  private OfflineEnvironmentWatcher offlineEnvironmentWatcher;

  /**
   * Built lazily by getDataApi and then reused for the life of the process.
   */
  private static PhoenixDataClient dataClient;

  // The analytics logger, which the reader's launcher reads as it starts.
  public static GoogleAnalyticsLogger analytics;

  /**
   * Holds whatever setCurrentActivity last stored; nothing in this class clears it.
   */
  private Activity currentActivity;

  @Override
  protected void attachBaseContext(Context context) {
    super.attachBaseContext(context);
    // MultiDex has to be installed here, before onCreate runs or any class from a secondary dex is
    // loaded.
    MultiDex.install(this);
    application = this;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Debug stays off for the whole process; the Fresco debug logging in RippleDataContext checks
    // this flag.
    GlobalConfig.setDebug(false);

    LeakCanary.install(this);

    // Uncaught exceptions thrown during the rest of startup and afterwards go to the app's own
    // handler.
    Thread.setDefaultUncaughtExceptionHandler(new RippleUncaughtExceptionHandler(this));

    // Routes native libraries loaded through SoLoaderShim to the helper, passing the static
    // application set in attachBaseContext.
    SoLoaderShim.setHandler(new SoLoaderShim.Handler() {
      @Override public void loadLibrary(String libraryName) {
        LibraryLoaderHelper.loadLibrarySafety(application, libraryName);
      }
    });

    // The process name picks the setup path below; it may be empty, which the download-suffix
    // check guards against.
    String processName = SystemUtil.getProcessName(this);
    AccountHelper.init(this, AccountParams.Type.SDK);

    // The web-download module's provider authority, before the module's tables are first named:
    // the main process writes to the provider and the download process serves it.
    RippleWebDownloadProvider.init();

    // Any process other than the main one gets only the shared setup above and Intercom below.
    if (RIPPLE_PROCESS_NAME.equals(processName)) {
      initMainProcess();
    } else {
      if (!TextUtils.isEmpty(processName) && processName.endsWith(WEBDOWNLOAD_PROCESS_SUFFIX)) {
        // we do not allow debug using webdownload
        GlobalConfig.setDebug(false);
      }
    }

    // intercom
    Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");

  }

  /**
   * Starts from the default update parameters, names the app, marks it as not an OEM build and
   * gives the update notification the app's icon.
   */
  @Override
  protected LocalUpdateService.UpdateParams generateUpdateParams() {
    LocalUpdateService.UpdateParams updateParams = super.generateDefaultUpdateParams();
    updateParams.checkUpdateProtocol.appName = RIPPLE_NAME;
    updateParams.checkUpdateProtocol.isOem = false;
    updateParams.notificationIcon = R.drawable.icon;

    return updateParams;
  }

  private void initMainProcess() {

    // Crash reporting is started only in the main process.
    Fabric.with(this, new Crashlytics());
    // commonPref must exist before initXiaomiPush, which reads ENABLE_PUSH from it through
    // shouldInitXiaomiPush.
    commonPref = new CommonPref();
    // The new object is not stored; later code reaches its services through
    // CommonDataContext.getInstance(), and startLoad's stopUserService needs the favorite service
    // that RippleDataContext registers, so this must come first.
    new RippleDataContext(this, newAppConfig());
    wdjAccountManager =
        new WDJAccountManager("ripple_android", "123", null, null);
    // The listener swaps userPref and starts or stops user services on login, registration and
    // logout.
    wdjAccountManager.addAccountListener(newAccountListener());
    wdjAccountManager.setSnsManager(new SnsManager(WEIBO_APP_KEY, WECHAT_API_ID));

    configPref = new ConfigPref();

    // Picks the preference store for whichever user is logged in at startup.
    initUserPref();

    localAppManager = new LocalAppManager(this);
    userDataCache = new UserDataCache();
    followManager = new FollowManager(this);
    mediaPlayerPool = new MediaPlayerPool();
    zendeskHelper = new ZendeskHelper();
    searchHistoryManager = new SearchHistoryManager();

    LogManager.getLogger().getActiveLogger().logActiveEvent(getApplicationContext());
    AlarmService.scheduleAlarm(this, "APPLICATION_START", RippleAlarmService.class);

    Log.d(RippleApplication.class.getSimpleName(),
        "Ripple was start, cache dir is " + CommonDataContext.getInstance().getRippleCacheDir());

    // offlineManager used for updating offline
    offlineEnvironmentWatcher = new OfflineEnvironmentWatcher();
    offlineManager = new OfflineManager();
    startService(new Intent(this, OfflineScheduler.class));

    // Schedules the client config check and brings user services in line with the saved login
    // state.
    startLoad();

    // This block runs on a background thread, so push setup does not wait for it.
    new Thread(new Runnable() {
      @Override public void run() {
        // Gathers the identifiers for the survey query string on the background thread.
        String wdj_uid = AccountConfig.getWDJUid();
        String udid = UDIDUtil.getUDID(RippleApplication.getInstance());
        String chanel = Config.getLastChannel();
        String version = SystemUtil.getVersionName(RippleApplication.getInstance());
        int version_code = SystemUtil.getVersionCode(RippleApplication.getInstance());

        try {
          // The ext value is the formatted string URL-encoded as UTF-8, so a segment such as
          // client:ripple;uid:7 becomes client%3Aripple%3Buid%3A7 before it is appended after
          // ?ext=.
          String surveyUrl = SURVEY_URL + "?ext="
              + URLEncoder.encode(String.format("client:ripple;uid:%s;ud:%s;vn:%s;vc:%s;ch:%s",
              wdj_uid, udid, version, version_code, chanel), "utf-8");
          Log.d("RippleApplication", "SurveyUrl=" + surveyUrl);
          // Hands the finished survey URL to the uninstall watcher for this package.
          UninstallGuardUtils.startWatch(RippleApplication.this, getPackageName(), surveyUrl);
        } catch (UnsupportedEncodingException e) {
          // Java requires every platform to support UTF-8, so this branch only prints the trace.
          e.printStackTrace();
        }
      }
    }).start();

    // push
    PushConfig config =
        new PushConfig(R.drawable.icon, R.drawable.ic_status_bar_icon, UDIDUtil.getUDID(this),
            "normal");
    // Push starts with the device UDID, and notification clicks are handled by
    // NotificationClickHandler.
    PushClient.getInstance().start(this, config, new NotificationClickHandler());
    PushClient.getInstance().subscribe(new RipplePushEntityProcessor(), 1);

    // Runs after commonPref exists; whether registration happens also depends on the process check
    // in shouldInitXiaomiPush.
    initXiaomiPush();

  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();

    // The data context or its image service may be absent, for example outside the main process,
    // so both are checked before the memory cache is cleared.
    if (CommonDataContext.getInstance() != null && CommonDataContext.getInstance()
        .getServiceManager("image") != null) {
      ((ImageManager) CommonDataContext.getInstance().getServiceManager("image"))
          .clearMemoryCache();
    }
  }

  @Override
  public void onTerminate() {
    super.onTerminate();

  }

  /**
   * Null until attachBaseContext runs, then the single application object of this process.
   */
  public static RippleApplication getInstance() {
    return application;
  }

  /**
   * This getter and the ones below, apart from getFeedState, return null outside the main process,
   * because those fields are set only in initMainProcess.
   */
  public FollowManager getFollowManager() {
    return followManager;
  }

  public FeedState getFeedState() {
    return feedState;
  }

  public UserDataCache getUserDataCache() {
    return userDataCache;
  }

  public WDJAccountManager getWdjAccountManager() {
    return wdjAccountManager;
  }

  public CommonPref getCommonPref() {
    return commonPref;
  }

  public ConfigPref getConfigPref() {
    return configPref;
  }

  /**
   * Replaced on every login and logout, so callers should fetch it again rather than keep an old
   * store.
   */
  public UserPref getUserPref() {
    return userPref;
  }

  public LocalAppManager getLocalAppManager() {
    return localAppManager;
  }

  public ZendeskHelper getZendeskHelper() {
    return zendeskHelper;
  }

  public SearchHistoryManager getSearchHistoryManager() {
    return searchHistoryManager;
  }

  public OfflineManager getOfflineManager() {
    return offlineManager;
  }

  public OfflineEnvironmentWatcher getOfflineEnvironmentWatcher() {
    return offlineEnvironmentWatcher;
  }

  public MediaPlayerPool getMediaPlayerPool() {
    return mediaPlayerPool;
  }

  /**
   * Creates the shared client on the first call and returns the same one afterwards. The cache
   * directory is the device's external cache dir plus /DataCache when the file cache strategy
   * prefers external storage and such a dir exists; otherwise an internal cache dir of /cache
   * gives /cache/DataCache.
   */
  @Deprecated
  public synchronized PhoenixDataClient getDataApi() {
    if (dataClient == null) {
      String cacheDir;
      if (FileCacheStrategy.getStrategy().useExternalStorage()) {
        File extenalCacheDir = SystemUtil.getDeviceExternalCacheDir();
        // Falls back to internal storage when the device reports no external cache directory.
        if (extenalCacheDir != null) {
          cacheDir = extenalCacheDir.getAbsolutePath() + "/DataCache";
        } else {
          cacheDir = this.getApplicationContext().getCacheDir() + "/DataCache";
        }
      } else {
        cacheDir = this.getApplicationContext().getCacheDir() + "/DataCache";
      }

      dataClient = new PhoenixDataClient(cacheDir);
    }

    RippleApplication.getInstance().getApplicationContext();
    return dataClient;
  }

  /**
   * Supplies RippleDataContext with product, identity, logger and path settings; the cookie
   * provider, data API, channel, install option and MD5 are null, the upgrade checks and signature
   * override are off, and decode and addSavedTrafficSize do nothing.
   */
  private RippleAppConfig newAppConfig() {
    return new RippleAppConfig() {

      @Override public ClientPackage.Product getProductName() {
        return ClientPackage.Product.RIPPLE;
      }

      @Override public CookieProvider getCookieProvider() {
        return null;
      }

      @Override public DataApi getDataApi() {
        return null;
      }

      @Override public String getChannel() {
        return null;
      }

      @Override public String getUDID() {
        return UDIDUtil.getUDID(RippleApplication.this);
      }

      // Read on every call rather than cached, so a later login is reflected here.
      @Override public String getWDJUid() {
        return AccountConfig.getWDJUid();
      }

      // The assignment inside this call is what makes the static analytics field non-null; it
      // stays null until the framework asks for the logger chain.
      @Override public LogReporter.Observer createLoggerToOthers() {
        LogReporter.LinkedObserver observers = new LogReporter.LinkedObserver();
        observers.addObserver(analytics = new GoogleAnalyticsLogger(RippleApplication.this, "YOUR_GA_TRACKING_ID",
            "ripple:/"));
        observers.addObserver(new QingmangLogger(RippleApplication.this, "ripple"));
        return observers;
      }

      @Override public Context getAppContext() {
        return RippleApplication.this;
      }

      @Override public String getAppName() {
        return RIPPLE_NAME;
      }

      @Override public String getAppRootName() {
        return RIPPLE_NAME;
      }

      @Override public Class<?> getHomeActivityClass() {
        return HomeActivity.class;
      }

      // Gives ripple/download where the file separator is a slash.
      @Override public String getDownloadRootName() {
        return getAppRootName() + File.separator + "download";
      }

      // Downloads open the home activity as their screen.
      @Override public Class<?> getDownloadActivityClass() {
        return getHomeActivityClass();
      }

      @Override public boolean allowLoadUpgradeInfo() {
        return false;
      }

      @Override public SystemUtil.InstallOption getInstallOption() {
        return null;
      }

      @Override public boolean isSignatureIgnored(String signature) {
        return false;
      }

      @Override public boolean isAutoCheckAppUpgrade() {
        return false;
      }

      @Override public void decode(String originPath, String patchPath, String targetPath) {

      }

      @Override public void addSavedTrafficSize(long patchSavedSize) {

      }

      @Override public String getMd5(String packageName) {
        return null;
      }

      // With an SD card mounted, the path is the external storage root plus /ripple/app/;
      // otherwise it is the data directory plus the app's files path.
      @Override public String getTempApkDir() {
        return SystemUtil.isSDCardMounted() ? Environment.getExternalStorageDirectory()
            + RIPPLE_EX_PATH : Environment.getDataDirectory() + RIPPLE_IN_PATH;
      }

    };
  }

  /**
   * Login reloads follows and switches preferences; registration only switches preferences and
   * starts user services; logout also sends the user to the login and home screens; failures are
   * ignored.
   */
  private IAccountListener newAccountListener() {
    return new IAccountListener() {
      @Override public void onLoginSuccess(AccountBean accountBean, LoginType loginType) {
        onLogin();
        followManager.reload();
      }

      @Override public void onRegisterSuccess(AccountBean accountBean) {
        onLogin();
      }

      @Override public void onLogoutSuccess(boolean authExpired) {
        onLogout();
        followManager.reload();

        NavigationManager.navigateToLoginAndHome(RippleApplication.this);

      }

      @Override public void onFailure(WandouResponse wandouResponse) {
      }
    };
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity currentActivity) {
    this.currentActivity = currentActivity;
  }

  /**
   * After scheduling the config check, a logged-in state starts the box refresh; otherwise today's
   * notification and the favorite cache are cleared.
   */
  private void startLoad() {
    new ClientConfigFetcher().scheduleCheck(this, null);
    if (AccountConfig.isLogin()) {
      startUserService();
    } else {
      stopUserService();
    }
  }

  /**
   * Each user gets a preference store named ripple_user_ plus the uid, so uid 42 gives
   * ripple_user_42; the logged-out store is ripple_user_null, which is also what a null uid would
   * produce.
   */
  private void initUserPref() {
    if (AccountConfig.isLogin()) {
      String wdjUid = AccountConfig.getWDJUid();
      userPref = new UserPref("ripple_user_" + wdjUid);
    } else {
      userPref = new UserPref("ripple_user_" + "null");
    }
  }

  /**
   * The preference store is swapped before the refresh is started.
   */
  private void onLogin() {
    String wdjUid = AccountConfig.getWDJUid();
    Log.d(RIPPLE_NAME, "on login. uid is %s", wdjUid);
    userPref = new UserPref("ripple_user_" + wdjUid);
    startUserService();
  }

  private void startUserService() {
    BoxService.startRefresh(this);
  }

  private void onLogout() {
    userPref = new UserPref("ripple_user_" + "null");
    Log.d(RIPPLE_NAME, "on logout");
    stopUserService();
  }

  /**
   * Needs the favorite service that RippleDataContext registers; the cast assumes the object under
   * that key is an IFavoriteManager.
   */
  private void stopUserService() {
    BoxService.clearTodayNotification();
    ((IFavoriteManager) CommonDataContext.getInstance()
        .getServiceManager("favorite")).clean();

  }

  public void logout() {
    AccountHelper.logout(wdjAccountManager, this);
  }

  /**
   * Content folder under the app's external area, with ripple passed as the app name.
   */
  public String getExternalContentDirectory(String folder) {
    return com.brarofen.ripple_framework.config.Config.getExternalContentDirectory(this, folder,
        RIPPLE_NAME);
  }

  /**
   * Looks up the service registered as holder; the cast throws ClassCastException if another type
   * is stored under that key.
   */
  public ObjectHolder getObjectHolder() {
    return (ObjectHolder) CommonDataContext.getInstance()
        .getServiceManager("holder");
  }

  /**
   * Registration is conditional, but the logger is installed every time this runs, so the push
   * SDK's messages still reach the app log.
   */
  private void initXiaomiPush() {

    if (shouldInitXiaomiPush()) {
      MiPushClient.registerPush(this, MI_PUSH_APP_ID, MI_PUSH_APP_KEY);
    }

    LoggerInterface newLogger = new LoggerInterface() {
      // The tag is ignored; every message uses the fixed tag below.
      @Override public void setTag(String tag) {
      }

      @Override public void log(String content, Throwable t) {
        Log.d("ripple_xiaomi_push", content, t);
      }

      @Override public void log(String content) {
        Log.d("ripple_xiaomi_push", content);
      }
    };
    Logger.setLogger(this, newLogger);
  }

  /**
   * True only when the calling process is the one named after the package and the ENABLE_PUSH
   * preference is set; a null process list or no matching entry gives false. It reads commonPref,
   * so it must not run before initMainProcess creates it.
   */
  public boolean shouldInitXiaomiPush() {
    ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
    if (processInfos != null) {
      String mainProcessName = getPackageName();
      int myPid = android.os.Process.myPid();
      for (ActivityManager.RunningAppProcessInfo info : processInfos) {
        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
          return getInstance().getCommonPref().getBoolean("ENABLE_PUSH");
        }
      }
    }
    return false;
  }

}
