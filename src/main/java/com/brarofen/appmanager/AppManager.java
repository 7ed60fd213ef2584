/*
 * Keeps one shared map of installed apps in memory and keeps it current. init stores the config
 * and creates the single instance, whose constructor registers for package broadcasts.
 * startLoading fills the map, marks it loaded and answers callbacks that were waiting. Package
 * broadcasts are handled on the executor by onPackageChanged, which updates the map.
 * loadUpgradeInfo asks the config's data API for newer versions and swaps upgraded copies into the
 * map. Each change is posted to listeners through the main-thread handler. The apps map is also
 * the lock for loaded and waitingCallbacks. init must run before getInstance, getNewApkPath or
 * getPackageLabel, which use the config without a null check.
 */
package com.brarofen.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.brarofen.appmanager.config.AppConfig;
import com.brarofen.appmanager.http.GetUpgradableAppsDelegate;
import com.brarofen.appmanager.model.UpdateMarketApps;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

/**
 * The installed apps: loads them once (startLoading), follows installs, replacements and
 * uninstalls, asks the market for their upgrades when the config allows, and opens and uninstalls
 * apps. Listeners hear of all of it on the UI thread.
 */
public class AppManager {

  public interface Callback<T> {
    void onResult(T result);
  }

  /**
   * Null until the first init, so getInstance returns null before then.
   */
  private static AppManager instance;

  private final Context context;
  private final ExecutorService executor;
  private final Installer installer;
  private final Handler uiHandler = new Handler(Looper.getMainLooper());
  /**
   * Keyed by package name in the order the apps were read. Its monitor also guards loaded and
   * waitingCallbacks.
   */
  private final Map<String, LocalAppInfo> apps = new LinkedHashMap<String, LocalAppInfo>();
  /**
   * The copy-on-write list lets listeners be added from any thread while a posted runnable
   * iterates a snapshot of the list.
   */
  private final List<LocalAppChangedListener> listeners =
      new CopyOnWriteArrayList<LocalAppChangedListener>();
  /**
   * Callbacks that asked for the app list before the first load finished. startLoading drains this
   * list.
   */
  private final List<Callback<List<LocalAppInfo>>> waitingCallbacks =
      new ArrayList<Callback<List<LocalAppInfo>>>();
  private boolean loaded;

  /**
   * The config is replaced on every call, but only the first call creates the instance. Later
   * calls' context and executor are ignored.
   */
  public static synchronized void init(Context context, ExecutorService executor,
      AppConfig config) {
    AppConfigStore.setConfig(config);
    if (instance == null) {
      instance = new AppManager(context.getApplicationContext(), executor);
    }
  }

  public static AppManager getInstance() {
    return instance;
  }

  private AppManager(Context context, ExecutorService executor) {
    this.context = context;
    this.executor = executor;
    this.installer = new Installer(context);
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    // Package broadcasts carry a "package:" URI, so without this scheme the filter would match
    // none of them.
    filter.addDataScheme("package");
    context.registerReceiver(packageReceiver, filter);
  }

  /** Reads the installed apps; call it off the UI thread. */
  public void startLoading() {
    PackageManager packageManager = context.getPackageManager();
    // The new map is built outside the lock, so the slow package queries do not block readers. Its
    // contents are copied into apps in one locked step.
    Map<String, LocalAppInfo> loadedApps = new LinkedHashMap<String, LocalAppInfo>();
    for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
      loadedApps.put(packageInfo.packageName, new LocalAppInfo(packageManager, packageInfo));
    }
    final List<Callback<List<LocalAppInfo>>> callbacks;
    synchronized (apps) {
      apps.clear();
      apps.putAll(loadedApps);
      loaded = true;
      // Setting loaded and taking the waiting callbacks under one lock means a concurrent
      // getAllApps(callback) is either queued and flushed here, or sees loaded and posts itself.
      // No callback is lost.
      callbacks = new ArrayList<Callback<List<LocalAppInfo>>>(waitingCallbacks);
      waitingCallbacks.clear();
    }
    // Listeners get their own copy of what was read, untouched by later changes to apps. Being a
    // HashMap, it does not keep the read order.
    final Map<String, LocalAppInfo> ready = new HashMap<String, LocalAppInfo>(loadedApps);
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        for (LocalAppChangedListener listener : listeners) {
          listener.onLoaded();
          listener.onReady(ready);
        }
        // Read when the runnable runs, so callbacks may already see upgrades or package changes
        // made after loading.
        List<LocalAppInfo> all = getAllApps();
        for (Callback<List<LocalAppInfo>> callback : callbacks) {
          callback.onResult(all);
        }
      }
    });
    // This runs on the calling thread after the post above. Any upgrade post it makes is queued
    // behind it, so onReady comes before onUpgradeInfoChange.
    loadUpgradeInfo(new ArrayList<String>(loadedApps.keySet()));
  }

  public void addListener(LocalAppChangedListener listener) {
    listeners.add(listener);
  }

  public List<LocalAppInfo> getAllApps() {
    synchronized (apps) {
      return new ArrayList<LocalAppInfo>(apps.values());
    }
  }

  /** The installed apps, on the UI thread, once they are loaded. */
  public void getAllApps(final Callback<List<LocalAppInfo>> callback) {
    synchronized (apps) {
      if (!loaded) {
        waitingCallbacks.add(callback);
        return;
      }
    }
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        callback.onResult(getAllApps());
      }
    });
  }

  public LocalAppInfo getAppInfo(String packageName) {
    synchronized (apps) {
      return apps.get(packageName);
    }
  }

  public boolean isInstalled(String packageName) {
    // A null or empty name gives false without a query. Other names are checked against the
    // system, not the cached map.
    return !TextUtils.isEmpty(packageName) && getPackageInfo(context, packageName, 0) != null;
  }

  /** Null when the package is not installed. */
  public PackageInfo getPackageInfo(Context context, String packageName, int flags) {
    try {
      return context.getPackageManager().getPackageInfo(packageName, flags);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  public Intent getLaunchIntentForPackage(String packageName) {
    return context.getPackageManager().getLaunchIntentForPackage(packageName);
  }

  /** Starts the app's launcher activity, if it has one. */
  public void open(String packageName) {
    Intent intent = getLaunchIntentForPackage(packageName);
    if (intent != null) {
      // The stored context is the application context, and starting an activity from a
      // non-activity context needs a new task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  /** Hands the uninstall to the system; a failure reaches the listeners. */
  public void uninstall(String packageName, boolean preferRoot) {
    // Success is not reported here. It arrives as a PACKAGE_REMOVED broadcast handled by
    // onPackageChanged.
    installer.asyncUninstall(packageName, preferRoot, uninstallCallback);
  }

  /** Reads these packages again (after the market told of them) and asks for their upgrades. */
  public void updatePackages(final List<String> packageNames) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        for (String packageName : packageNames) {
          // replacing is false, so each package's change reaches the listeners. Upgrades are then
          // asked for against the freshly read version codes.
          onPackageChanged(packageName, false);
        }
        loadUpgradeInfo(packageNames);
      }
    });
  }

  /** Where the apk made from a patch is written: the config's temporary apk folder. */
  public static String getNewApkPath(String patchPath) {
    // Example: tempDir "/tmp/apks" and patchPath "/dl/app.patch" give "/tmp/apks/app.patch.apk".
    // The result is null when either value is empty or the folder cannot be made.
    String tempDir = AppConfigStore.getConfig().getTempApkDir();
    if (TextUtils.isEmpty(tempDir) || TextUtils.isEmpty(patchPath)) {
      return null;
    }
    File dir = new File(tempDir);
    if (!dir.isDirectory() && !dir.mkdirs()) {
      return null;
    }
    return new File(dir, new File(patchPath).getName() + ".apk").getPath();
  }

  /** The label of the app in an apk file, or null when the file is no apk. */
  public static String getPackageLabel(String apkPath) {
    PackageManager packageManager = AppConfigStore.getConfig().getAppContext().getPackageManager();
    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
    if (packageInfo == null || packageInfo.applicationInfo == null) {
      return null;
    }
    // Pointing both source paths at the archive lets getApplicationLabel read the label from the
    // apk's own resources.
    packageInfo.applicationInfo.sourceDir = apkPath;
    packageInfo.applicationInfo.publicSourceDir = apkPath;
    return String.valueOf(packageManager.getApplicationLabel(packageInfo.applicationInfo));
  }

  private void loadUpgradeInfo(List<String> packageNames) {
    AppConfig config = AppConfigStore.getConfig();
    // Runs a blocking request on the caller's thread. It does nothing when the config disallows it
    // or has no data API.
    if (!config.allowLoadUpgradeInfo() || config.getDataApi() == null) {
      return;
    }
    List<LocalAppInfo> asked = new ArrayList<LocalAppInfo>();
    for (String packageName : packageNames) {
      LocalAppInfo app = getAppInfo(packageName);
      // Packages no longer in the map are dropped. An empty list is still sent, as "[]".
      if (app != null) {
        asked.add(app);
      }
    }
    GetUpgradableAppsDelegate delegate = new GetUpgradableAppsDelegate();
    delegate.getRequestBuilder().setApps(asked);
    UpdateMarketApps result;
    try {
      result = config.getDataApi().execute(delegate);
    } catch (ExecutionException e) {
      // A failed request is only printed, and no listener hears of it.
      e.printStackTrace();
      return;
    }
    final Map<String, Pair<LocalAppInfo, LocalAppInfo>> changes =
        new HashMap<String, Pair<LocalAppInfo, LocalAppInfo>>();
    synchronized (apps) {
      for (LocalAppInfo.UpgradeInfo upgrade : result.getApps()) {
        LocalAppInfo app = apps.get(upgrade.getPackageName());
        // Only a strictly higher version counts. With 10 installed, an offer of 10 is ignored and
        // an offer of 11 stores a copy carrying the upgrade. Offers for unknown packages are
        // skipped.
        if (app != null && upgrade.getVersionCode() > app.getVersionCode()) {
          LocalAppInfo upgradable = new LocalAppInfo(app, upgrade);
          apps.put(app.getPackageName(), upgradable);
          changes.put(app.getPackageName(), Pair.create(app, upgradable));
        }
      }
    }
    if (!changes.isEmpty()) {
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          for (LocalAppChangedListener listener : listeners) {
            listener.onUpgradeInfoChange(changes);
          }
        }
      });
    }
  }

  /** Reads one package again and tells the listeners what became of it. */
  private void onPackageChanged(final String packageName, final boolean replacing) {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
    final LocalAppInfo newApp =
        packageInfo == null ? null : new LocalAppInfo(packageManager, packageInfo);
    // The removed and added halves of a replacement stop here. The later REPLACED broadcast comes
    // with replacing false and does the update.
    if (replacing) {
      return;
    }
    final LocalAppInfo oldApp;
    synchronized (apps) {
      // The map's previous entry decides the event: no new app means uninstall, no old app means
      // install, both mean replace. A replaced entry loses its upgrade info.
      oldApp = newApp == null ? apps.remove(packageName) : apps.put(packageName, newApp);
    }
    // The package is neither installed nor known, for example the removal of a package never
    // loaded.
    if (oldApp == null && newApp == null) {
      return;
    }
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        for (LocalAppChangedListener listener : listeners) {
          if (newApp == null) {
            listener.onUninstalled(packageName, oldApp, false);
          } else if (oldApp == null) {
            listener.onInstalled(newApp, false);
          } else {
            listener.onReplaced(oldApp, newApp, false);
          }
        }
      }
    });
  }

  private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getData() == null) {
        return;
      }
      // For "package:com.a.b" this gives "com.a.b".
      final String packageName = intent.getData().getSchemeSpecificPart();
      // A replacement comes as removed and added (both replacing), then replaced: only the last
      // one tells.
      final boolean replacing = !Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())
          && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
      // onReceive runs on the main thread, so the package manager queries move to the executor.
      executor.execute(new Runnable() {
        @Override
        public void run() {
          onPackageChanged(packageName, replacing);
        }
      });
    }
  };

  /** An uninstall tells only of its failure. */
  private final InstallCallback uninstallCallback = new InstallCallback() {
    @Override
    public void onUninstallFailed(final String packageName, final int errorCode,
        final boolean isRoot) {
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          for (LocalAppChangedListener listener : listeners) {
            listener.onUninstallFailed(packageName, new LocalAppChangedListener.Error(errorCode),
                isRoot);
          }
        }
      });
    }

    @Override
    public void onWaitingInstall(String packageName) {
    }

    @Override
    public void onStartNonRootInstall(String packageName) {
    }

    @Override
    public void onInstallFailed(String packageName, int errorCode, boolean isRoot) {
    }

    @Override
    public void onPatching(String packageName) {
    }

    @Override
    public void onPatchFailed(String packageName, int errorCode) {
    }

    @Override
    public void onPatched(String packageName) {
    }
  };

}
