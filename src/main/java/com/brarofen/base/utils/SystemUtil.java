/*
 * Static helpers that read facts about the device, the system and this app from Android services,
 * the package manager, Build and the global app context, and keep no state between calls. Where
 * the code handles a missing value, it returns a fallback instead of throwing. Missing package
 * info or telephony values give "" or 0. Having no external cache gives null. A process name with
 * no match in the running list falls back to the name in the application info.
 */
package com.brarofen.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebView;

import com.brarofen.base.config.GlobalConfig;

import java.io.File;
import java.util.Locale;

/** Facts about the device, the system and this app. */
@SuppressWarnings("deprecation")
public class SystemUtil {

  /** Where apps are installed. */
  public enum InstallOption {
    AUTO, INTERNAL, EXTERNAL, ERROR
  }

  /** Whether the system's API level is at least the given one. */
  public static boolean aboveApiLevel(int level) {
    // The check includes the given level itself: with SDK_INT 21, aboveApiLevel(21) is true and
    // aboveApiLevel(22) is false.
    return Build.VERSION.SDK_INT >= level;
  }

  public static String getVersionName(Context context) {
    // The package info is null when the package manager cannot find this app's name, and the
    // caller then returns "".
    PackageInfo info = getPackageInfo(context);
    return info == null ? "" : info.versionName;
  }

  public static int getVersionCode(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info == null ? 0 : info.versionCode;
  }

  /**
   * Flags 0 asks for the base info of this app's own package, and null stands for
   * NameNotFoundException so the callers can pick their own fallback.
   */
  private static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  public static boolean isSDCardMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /** The app's cache directory on external storage, or null when there is none. */
  public static File getDeviceExternalCacheDir() {
    Context context = GlobalConfig.getAppContext();
    return context == null || !isSDCardMounted() ? null : context.getExternalCacheDir();
  }

  /** Adds this app's name and version to the web view's user agent. */
  public static void addWandoujiaInUserAgent(WebView webView) {
    Context context = webView.getContext();
    String userAgent = webView.getSettings().getUserAgentString();
    // The mark is the package name, a slash and the version name, as in "pkg/2.1"; with no package
    // info it ends in a bare slash.
    String mark = context.getPackageName() + "/" + getVersionName(context);
    // Checking contains first keeps repeated calls from appending the mark twice. A null agent is
    // replaced by the mark alone.
    if (userAgent == null || !userAgent.contains(mark)) {
      webView.getSettings().setUserAgentString(
          (userAgent == null ? "" : userAgent + " ") + mark);
    }
  }

  public static boolean isMIUI() {
    return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
  }

  public static boolean isDeviceTablet(Context context) {
    // The mask keeps only the size bits of screenLayout. LARGE and XLARGE both pass, because
    // XLARGE's value is above LARGE's.
    int size = context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /** Whether the device draws its navigation keys on the screen. */
  public static boolean hasSoftKeys(Context context) {
    // Soft keys are assumed only when the device has neither a permanent menu key nor a hardware
    // back key.
    return !ViewConfiguration.get(context).hasPermanentMenuKey()
        && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
  }

  /** Total size in bytes of the internal data storage. */
  public static long getTotalInternalMemorySize() {
    return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
  }

  public static int getScreenWidth(WindowManager windowManager) {
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);
    return metrics.widthPixels;
  }

  public static int getScreenHeight(WindowManager windowManager) {
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);
    return metrics.heightPixels;
  }

  /** "width*height" in pixels. */
  public static String getScreenResolution(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.widthPixels + "*" + metrics.heightPixels;
  }

  /** The name of the process this code runs in. */
  public static String getProcessName(Context context) {
    ActivityManager manager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // The running-process list may be null. In that case, or when no entry has this pid, the name
    // comes from the application info.
    if (manager != null && manager.getRunningAppProcesses() != null) {
      int pid = Process.myPid();
      for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
        if (info.pid == pid) {
          return info.processName;
        }
      }
    }
    return context.getApplicationInfo().processName;
  }

  public static String getMacAddress(Context context) {
    WifiManager manager =
        (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = manager == null ? null : manager.getConnectionInfo();
    // A null anywhere along the way (the service, the connection info or its address) gives "".
    return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
  }

  public static Locale getLocale(Context context) {
    return context.getResources().getConfiguration().locale;
  }

  /** The device id, or "" when the app may not read it. */
  public static String getImei(Context context) {
    try {
      String imei = getTelephonyManager(context).getDeviceId();
      return imei == null ? "" : imei;
    } catch (RuntimeException e) {
      return "";
    }
  }

  /** The subscriber id, or "" when the app may not read it. */
  public static String getImsi(Context context) {
    try {
      String imsi = getTelephonyManager(context).getSubscriberId();
      return imsi == null ? "" : imsi;
    } catch (RuntimeException e) {
      return "";
    }
  }

  /**
   * There is no null check here. A null service throws NullPointerException inside the callers'
   * try blocks, so they return "".
   */
  private static TelephonyManager getTelephonyManager(Context context) {
    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public static String getCPU() {
    return Build.HARDWARE;
  }

  public static String getAndroidId(Context context) {
    return CipherUtil.getAndroidId(context);
  }
}
