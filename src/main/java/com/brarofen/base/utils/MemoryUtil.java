package com.brarofen.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Memory of the device and of running apps. */
public class MemoryUtil {

  /** Memory the system has free, in megabytes. */
  public static long getAvailMemory(Context context) {
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    getActivityManager(context).getMemoryInfo(info);
    return info.availMem / (1024 * 1024);
  }

  /** Memory the package's running processes use (their total PSS), in bytes. */
  public static long getUsedMemory(Context context, String packageName) {
    ActivityManager manager = getActivityManager(context);
    List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
    if (processes == null) {
      return 0;
    }
    long total = 0;
    for (ActivityManager.RunningAppProcessInfo process : processes) {
      if (process.pkgList != null && contains(process.pkgList, packageName)) {
        Debug.MemoryInfo[] infos = manager.getProcessMemoryInfo(new int[] {process.pid});
        if (infos != null && infos.length > 0 && infos[0] != null) {
          total += infos[0].getTotalPss() * 1024L;
        }
      }
    }
    return total;
  }

  /** Packages of the processes running now. */
  public static Set<String> findAllRunningPackage(Context context) {
    Set<String> packages = new LinkedHashSet<String>();
    List<ActivityManager.RunningAppProcessInfo> processes =
        getActivityManager(context).getRunningAppProcesses();
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo process : processes) {
        if (process.pkgList != null) {
          for (String packageName : process.pkgList) {
            packages.add(packageName);
          }
        }
      }
    }
    return packages;
  }

  /** An installed app other than this one and the system's own apps may be stopped. */
  public static boolean isAppKillable(Context context, String packageName) {
    if (packageName == null || packageName.equals(context.getPackageName())) {
      return false;
    }
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
      return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
          && (info.flags & ApplicationInfo.FLAG_PERSISTENT) == 0;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  private static boolean contains(String[] names, String name) {
    for (String n : names) {
      if (n.equals(name)) {
        return true;
      }
    }
    return false;
  }

  private static ActivityManager getActivityManager(Context context) {
    return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
  }
}
