/*
 * Keeps a per-package cache of MD5 digests of installed APK files, held in memory and persisted as
 * JSON strings in a private SharedPreferences file, and computes digests that are missing.
 * startLoading fills the memory map from preferences and sets the ready flag; every cache write or
 * removal waits for that flag. A cached digest is returned only while the APK's length and
 * modification time still match what was recorded, and package removals, replacements and changes
 * evict entries. When the screen stays off for 30 seconds, a timer thread hashes each installed
 * app without a valid entry and passes the new digests to weakly held listeners. Turning the
 * screen on cancels or interrupts that work.
 */
package com.brarofen.ripple_framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brarofen.appmanager.AppManager;
import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.base.utils.AppUtils;
import com.brarofen.base.utils.MD5Utils;
import com.brarofen.base.utils.SharePrefSubmitor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * {@link AppMd5Manager} 用来管理应用安装包（apk文件）的MD5值，以及计算应用安装包的MD5值。
 * 计算应用安装包的MD5值是个耗时的操作，{@link AppMd5Manager}会对计算MD5进行预处理：
 * </p>
 * <ol>
 *   <li>当手机锁屏后，会计算没有计算过的应用安装包的MD5</li>
 * </ol>
 */
public class AppMd5Manager {

  // 128K = 128 * 1024
  private static final int BUFFER_SIZE = 131072;
  /**
   * Preference file with one entry per package name, each value being an Md5Data JSON string.
   */
  private static final String CONFIG_PREFERENCE_NAME = "app_md5s";

  /**
   * 计算安装包MD5结束时会被调用的接口
   * @see {@link AppMd5Manager#addMd5CalculatedListener}
   * @see {@link AppMd5Manager#preCalculateMd5s()}
   */
  public interface Md5CalculatedListener {
    /**
     * 当安装包MD5计算完成后，会调用这个回调。 注意，是和{@link AppMd5Manager#preCalculateMd5s()}
     * 一起使用的。
     * @param packageName2MD5s 传入的参数就是在这次计算完成后计算出来的包名和md5的映射。
     * @see {@link AppMd5Manager#addMd5CalculatedListener}
     * @see {@link AppMd5Manager#preCalculateMd5s()}
     */
    public void onMd5Calculated(Map<String, String> packageName2MD5s);
  }

  private SharedPreferences sharedPreferences;
  /**
   * One editor, created in startLoading and shared by every write; each change is submitted right
   * after it is made, and it is null until startLoading runs.
   */
  private SharedPreferences.Editor editor;

  /**
   * In-memory copy of the preference entries keyed by package name; every access synchronizes on
   * the map itself.
   */
  private final Map<String, Md5Data> apkMd5s = new HashMap<String, Md5Data>();
  /**
   * Listeners are held weakly, so one no longer strongly referenced elsewhere stops being called
   * and is pruned on the next notification.
   */
  private final List<WeakReference<Md5CalculatedListener>> md5CalculatedListeners = new LinkedList<WeakReference<Md5CalculatedListener>>();
  private final ScreenReceiver screenReceiver = new ScreenReceiver();

  /**
   * Becomes true once startLoading has loaded the cache; its monitor is what checkReady waits on.
   */
  private final AtomicBoolean ready = new AtomicBoolean();

  /**
   * Listeners are registered here, before startLoading, so a package event arriving earlier blocks
   * its thread in removeCachedMd5 until loading has finished.
   */
  public AppMd5Manager() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    CommonDataContext.getInstance().getContext().registerReceiver(screenReceiver, filter);

    ReceiverMonitor.getInstance().addAppChangeListener(new ReceiverMonitor.AppChangeListener() {
      @Override
      public void onPackageChanged(ReceiverMonitor.AppActionType type, List<String> packageNames) {
        // Only removals, replacements and changes evict entries; other action types leave the
        // cache untouched.
        switch (type) {
          case REMOVED:
          case REPLACED:
          case CHANGED:
            if (packageNames != null) {
              for (String packageName : packageNames) {
                removeCachedMd5(packageName);
              }
            }
            break;
        }
      }
    });
  }

  /**
   * Must be called once for writes and removals to proceed. Entries whose stored value parses to
   * null are skipped in memory but stay in the preference file.
   */
  public void startLoading() {
    sharedPreferences = CommonDataContext.getInstance().getContext()
        .getSharedPreferences(CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
    editor = sharedPreferences.edit();

    HashMap<String, String> md5s = new HashMap<String, String>((Map<String, String>) sharedPreferences.getAll());
    Md5Data md5Data;
    for (Map.Entry<String, String> entry : md5s.entrySet()) {
      md5Data = Md5Data.fromString(entry.getValue());
      if (md5Data != null) {
        synchronized (apkMd5s) {
          apkMd5s.put(entry.getKey(), md5Data);
        }
      }
    }
    // Setting the flag and notifying under the same monitor that checkReady waits on means no
    // waiter can miss the wake-up.
    synchronized (ready) {
      ready.set(true);
      ready.notifyAll();
    }
  }

  /**
   * Null or empty names are ignored after the ready wait; otherwise the entry leaves both the map
   * and the preference file.
   */
  private void removeCachedMd5(String packageName) {
    checkReady();
    if (!TextUtils.isEmpty(packageName)) {
      synchronized (apkMd5s) {
        apkMd5s.remove(packageName);
      }
      editor.remove(packageName);
      SharePrefSubmitor.submit(editor);
    }
  }

  /**
   * Overwrites any earlier entry for the package in memory and in preferences; md5Data must be
   * non-null because its JSON form is stored.
   */
  private void addCachedMd5(String packageName, Md5Data md5Data) {
    checkReady();
    synchronized (apkMd5s) {
      apkMd5s.put(packageName, md5Data);
    }
    editor.putString(packageName, md5Data.toString());
    SharePrefSubmitor.submit(editor);
  }

  /**
   * <p>预计算已安装应用的MD5值，这是一个耗时的操作，不应该在主线程调用此方法。
   * 再次强调，这是个耗时的操作！</p>
   * <p>一般情况下，只有在手机锁屏一段时间后应该调用此方法来预处理MD5计算，并在在计算完成后更新UI。
   * 预处理的结果会被缓存，以后获得MD5的时候就可以很快响应。</p>
   *
   * @see AppMd5Manager#addMd5CalculatedListener(Md5CalculatedListener)
   */
  private void preCalculateMd5s() {
    List<String> packageNames = new LinkedList<String>();
    List<LocalAppInfo> localAppInfos = AppManager.getInstance().getAllApps();
    for (LocalAppInfo localAppInfo : localAppInfos) {
      packageNames.add(localAppInfo.getPackageName());
    }

    // One 128 KiB buffer (BUFFER_SIZE) is reused for every APK in this pass instead of being
    // allocated per file.
    byte[] bytes = new byte[BUFFER_SIZE];
    Map<String, String> packageName2MD5s = new HashMap<String, String>();
    for (String packageName : packageNames) {
      // for is cancelable
      if (Thread.currentThread().isInterrupted()) {
        // The interrupt comes from ScreenReceiver when the screen turns on; breaking out still
        // lets listeners receive the digests computed so far.
        break;
      }
      // getCachedMd5 also checks length and time, so a stale entry is evicted here and that APK is
      // hashed again.
      if (getCachedMd5(packageName) == null) {
        String md5 = calculateMd5(packageName, bytes);
        if (md5 != null) {
          packageName2MD5s.put(packageName, md5);
        }
      }
    }
    // Runs on the timer thread even when the map is empty or the loop was cut short.
    invokeMd5CalculatedListeners(packageName2MD5s);
  }

  /**
   * 获得缓存的MD5值，这个方法可以在UI线程调用，一般是与{@link AppMd5Manager#getMd5(String)}
   * 配对使用。 在UI线程，应该首先调用{@link AppMd5Manager#getCachedMd5(String)}来获取MD5值，如果返回null值，则应该在异步线程调用
   * {@link AppMd5Manager#getMd5(String)} 来获取MD5。
   * @param packageName
   * @return
   * 返回null只代表没有缓存好的MD5值，这是一个安全的操作，可以在UI线程调用。
   * @see {@link AppMd5Manager#getMd5(String)}
   */
  public String getCachedMd5(String packageName) {
    Md5Data md5Data;
    synchronized (apkMd5s) {
      md5Data = apkMd5s.get(packageName);
    }
    return isAppMatch(packageName, md5Data) ? md5Data.md5 : null;
  }

  /**
   * An entry matches when the APK at the package's sourceDir exists with the recorded length and
   * modification time. An entry with lastModifyTime 0, as produced by the comma format in
   * Md5Data.fromString, is accepted on length alone and rewritten with the file's current time, so
   * later checks compare both. Any other mismatch, or a package that cannot be resolved, deletes
   * the entry.
   */
  private boolean isAppMatch(String packageName, Md5Data md5Data) {
    if (md5Data != null) {
      PackageInfo pi = AppUtils.getPackageInfo(CommonDataContext.getInstance().getContext(), packageName,
          0);
      if (pi != null && !TextUtils.isEmpty(pi.applicationInfo.sourceDir)) {
        File apkFile = new File(pi.applicationInfo.sourceDir);
        if (apkFile.exists() && apkFile.length() == md5Data.size && apkFile.lastModified() == md5Data.lastModifyTime) {
          return true;
        } else if (apkFile.exists() && apkFile.length() == md5Data.size && md5Data.lastModifyTime == 0) {
          md5Data = new Md5Data(md5Data.md5, md5Data.size, apkFile.lastModified());
          addCachedMd5(packageName, md5Data);
          return true;
        }
      }
      removeCachedMd5(packageName);
    }
    return false;
  }

  /**
   * 获得已安装应用安装包的MD5值。这是一个耗时的操作，不应该在主线程调用 calculateMd5。
   * 再次强调，这是一个耗时的操作，不应该在主线程调用！
   * @param packageName
   *        - 要计算MD5值的应用包名。
   * @return 已安装应用安装包的MD5值
   */
  public String getMd5(String packageName) {
    // A miss falls back to hashing now with a buffer chosen by MD5Utils; calculateMd5 also caches
    // the result.
    String md5 = getCachedMd5(packageName);
    if (md5 == null) {
      md5 = calculateMd5(packageName, null);
    }
    return md5;
  }

  /**
   * Returns null when the package cannot be found, the lookup throws, or the file cannot be read;
   * only a successful digest is cached. The recorded length and time are read after hashing.
   */
  private String calculateMd5(String packageName, byte[] bytes) {
    ApplicationInfo info;
    try {
      PackageManager manager = CommonDataContext.getInstance().getContext().getPackageManager();
      info = manager.getApplicationInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (RuntimeException e) {
      e.printStackTrace();
      return null;
    }
    File apk = new File(info.sourceDir);
    BufferedInputStream bis = null;
    String md5 = null;
    try {
      bis = new BufferedInputStream(new FileInputStream(apk));
      // A null buffer lets MD5Utils use its own; preCalculateMd5s passes its shared buffer.
      if (bytes == null) {
        md5 = MD5Utils.md5Digest(bis);
      } else {
        md5 = MD5Utils.md5Digest(bis, bytes);
      }
      addCachedMd5(packageName, new Md5Data(md5, apk.length(), apk.lastModified()));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (bis != null) {
        try {
          bis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return md5;
  }

  private void invokeMd5CalculatedListeners(Map<String, String> packageName2MD5s) {
    // Listeners run while the list lock is held, and references that have been cleared are removed
    // in the same pass.
    synchronized (md5CalculatedListeners) {
      Iterator<WeakReference<Md5CalculatedListener>> iterator = md5CalculatedListeners.iterator();
      while (iterator.hasNext()) {
        Md5CalculatedListener listener = iterator.next().get();
        if (listener != null) {
          listener.onMd5Calculated(packageName2MD5s);
        } else {
          iterator.remove();
        }
      }
    }
  }

  /**
   * A listener equal to one already held is ignored. The caller must keep its own strong
   * reference, or the listener may be collected and silently dropped.
   */
  public void addMd5CalculatedListener(Md5CalculatedListener listener) {
    synchronized (md5CalculatedListeners) {
      for (WeakReference<Md5CalculatedListener> md5CalculatedListenerWeakReference : md5CalculatedListeners) {
        Md5CalculatedListener appChangedListener = md5CalculatedListenerWeakReference.get();
        if (appChangedListener != null && appChangedListener.equals(listener)) {
          return;
        }
      }
      md5CalculatedListeners.add(new WeakReference<AppMd5Manager.Md5CalculatedListener>(listener));
    }
  }

  /**
   * Blocks until startLoading has finished; an interrupt is printed and the wait continues.
   */
  private void checkReady() {
    synchronized (ready) {
      while (!ready.get()) {
        try {
          ready.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Screen-off schedules one preCalculateMd5s run 30 s later unless a run is already pending or
   * active; screen-on cancels a pending run and interrupts an active one. Example: off at 0 s and
   * on at 10 s cancels the timer before anything is hashed; on at 40 s interrupts the hash loop,
   * which stops before its next package.
   */
  private final class ScreenReceiver extends BroadcastReceiver {
    private static final long WAIT_TIME = 30 * 1000;

    /**
     * Zero-length array used only as the monitor guarding the timer and thread fields between the
     * broadcast thread and the timer thread.
     */
    private byte[] lock = new byte[0];
    private Timer calculateMd5Timer;
    private Thread runningThread;

    @Override
    public void onReceive(Context context, Intent intent) {
      synchronized (lock) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
          if (calculateMd5Timer == null) {
            final Timer timer = new Timer();
            calculateMd5Timer = timer;
            calculateMd5Timer.schedule(new TimerTask() {
              @Override
              public void run() {
                synchronized (lock) {
                  // Recorded so that a later screen-on can interrupt this thread.
                  runningThread = Thread.currentThread();
                }
                preCalculateMd5s();
                synchronized (lock) {
                  // Cancelling ends the Timer's own thread. The fields are cleared only if no
                  // newer timer has replaced this one after a screen-on and screen-off in between.
                  timer.cancel();
                  if (calculateMd5Timer == timer) {
                    runningThread = null;
                    calculateMd5Timer = null;
                  }
                }
              }
            }, WAIT_TIME);
          }
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
          if (calculateMd5Timer != null) {
            calculateMd5Timer.cancel();
            calculateMd5Timer = null;
          }
          if (runningThread != null) {
            runningThread.interrupt();
            runningThread = null;
          }
        }
      }
    }
  }

  /**
   * Cached record of an APK's digest along with the file length and modification time it was
   * computed from; Gson serializes it using these field names.
   */
  private static class Md5Data {

    private static final String SPLIT = ",";
    private final long size;
    private final String md5;
    private final long lastModifyTime;

    /**
     * Null and zero defaults; this also gives Gson a no-argument constructor.
     */
    public Md5Data() {
      this(null, 0, 0);
    }

    public Md5Data(String md5, long size, long lastModifyTime) {
      this.size = size;
      this.md5 = md5;
      this.lastModifyTime = lastModifyTime;
    }

    /**
     * Tries JSON first; if Gson throws, it accepts a comma-separated string with exactly three
     * parts, taking the size from the first and the digest from the second, with time 0 so that
     * isAppMatch fills the time in. Example: "1024,<md5>,x" gives size 1024 and time 0. Empty
     * input, a different part count or a non-numeric size yield null.
     */
    public static Md5Data fromString(String jsonStr) {
      Md5Data md5Data = null;
      if (!TextUtils.isEmpty(jsonStr)) {
        try {
          md5Data = new Gson().fromJson(jsonStr, Md5Data.class);
        } catch (Exception e) {
          e.printStackTrace();
          if (!TextUtils.isEmpty(jsonStr)) {
            String[] splits = jsonStr.split(SPLIT);
            if (splits.length == 3) {
              String md5 = splits[1];
              long size;
              try {
                size = Long.parseLong(splits[0]);
                md5Data = new Md5Data(md5, size, 0);
              } catch (NumberFormatException e1) {
                e1.printStackTrace();
              }
            }
          }
        }
      }
      return md5Data;
    }

    @Override
    public String toString() {
      return new Gson().toJson(this);
    }
  }
}
