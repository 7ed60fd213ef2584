/*
 * Takes an app's extension packs from choosing one through unzipping it and handing back the APK
 * found inside. selectPack picks a pack by the stored GPU type, by the first pack's matched flag,
 * or through a user dialog. It then checks free space, tests download URLs on a thread pool and
 * reports through PacketSelectCallback. installPack unzips a downloaded file through UnZipManager.
 * The status for each token lives in packetStatusMap and, like every listener call, is written on
 * the main thread via uiHandler. Detection tasks left pending while offline stay cached and rerun
 * when Wi-Fi connects.
 */
package com.brarofen.gamepacket;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.DownloadUrl;
import com.brarofen.api.proto.ExtensionPack;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.base.utils.TextUtil;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.gamepacket.GamePacketAlertDialog.Builder;
import com.brarofen.gamepacket.UnZipManager.UnZipCallback;
import com.brarofen.gamepacket.UnZipManager.UnZipFilter;
import com.brarofen.gamepacket.UnZipManager.UnZipStatus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 拓展包安装
 */
public class GamePacketInstaller {

  /**
   * PENDING is set while URLs are tested and DOWNLOADING once one is found. INSTALLING is set
   * while unzipping and INSTALL_APK after the unzip completes. FAILED is set when no URL works
   * online or the unzip fails.
   */
  public static enum InstallStatus {
    PENDING, DOWNLOADING, INSTALLING, INSTALL_APK, FAILED
  }

  /**
   * Both methods are called on the main thread from checkDownloadUrl, and onFailed gets a message
   * ready to show.
   */
  public static interface PacketSelectCallback {
    void onSuccess(ExtensionPack pack, DownloadUrl downloadUrl);

    void onFailed(String info);
  }

  /**
   * Every call arrives on the main thread through uiHandler.
   */
  public static interface PacketInstallListener {
    void onInstallProgressChanged(String token, int progress);

    void onInstallStatusChanged(String token, InstallStatus status);

    void onInstallApk(String token, String apkPath);
  }

  private final Handler uiHandler = new Handler(Looper.getMainLooper());
  private Context context;
  private boolean detectGpu = false;
  /**
   * Maps a token to the APK extracted by its last completed unzip, which lets installPack skip a
   * second unzip.
   */
  private final Map<String, String> packetApkPath;
  /**
   * Not synchronized; it is iterated only inside main-thread posts and changed only by the
   * register methods, which require the main thread.
   */
  private final List<PacketInstallListener> packetInstallListeners;
  /**
   * Written only from uiHandler posts, so a status set by notifyStatusChanged is visible to
   * getInstallStatus only after that post runs.
   */
  private final Map<String, InstallStatus> packetStatusMap;
  /**
   * Maps a package name to its latest detection task; a new selection for the same package
   * replaces the old one.
   */
  private final Map<String, Runnable> urlDetectTaskCache;
  private UnZipManager unZipManager;

  public GamePacketInstaller(final Context context) {
    this.context = context;
    GamePacketPreferenceUtil.init(context);
    unZipManager = new UnZipManager(context);
    packetInstallListeners = new LinkedList<PacketInstallListener>();
    packetStatusMap = new ConcurrentHashMap<String, InstallStatus>();
    urlDetectTaskCache = new ConcurrentHashMap<String, Runnable>();
    packetApkPath = new HashMap<String, String>();

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // networkReceiver is an instance field initializer, which runs before this constructor body,
    // so it is not null here.
    context.registerReceiver(networkReceiver, intentFilter);
  }

  /**
   * 选择适合的拓展包
   * 如果能够获得 拓展包的可用性 就使用之, 否则 提供UI选择 ExtensionPack
   *
   * @param callback PacketSelectCallback
   */
  public void selectPack(final Activity activity, final AppDetail detail,
                         final PacketSelectCallback callback) {
    // With a null detail or no packs, nothing happens and the callback is never called.
    if (detail != null && !CollectionUtils.isEmpty(detail.extension_pack)) {
      String gpuType = GamePacketPreferenceUtil.getGpuType();
      final String packageName = detail.package_name;
      if (!TextUtils.isEmpty(gpuType)) {
        for (ExtensionPack pack : detail.extension_pack) {
          // The first pack whose supported_cpu_types contains the stored GPU type wins; an empty
          // stored type skips this loop.
          if (pack != null && pack.supported_cpu_types != null && pack.supported_cpu_types.contains(gpuType)) {
            checkStorageAndDetectUrl(packageName, activity, pack, callback);
            return; //结束选择拓展包
          }
        }
      }

      // Only the first pack's matched flag is consulted, and a null flag counts as not matched.
      Boolean matched = detail.extension_pack.get(0).matched;
      if (matched != null && matched) {
        checkStorageAndDetectUrl(packageName, activity, detail.extension_pack.get(0), callback);
      } else {
        // GPU detection stays off unless setGpuDetectEnable(true) was called. When on, it attaches
        // a fetcher view to the activity's root before the dialog shows.
        if (detectGpu) {
          if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            View rootView = activity.getWindow().getDecorView().getRootView();
            if (rootView != null && rootView instanceof ViewGroup) {
              GpuDetectUtils.attachGpuInfoFetcherView((ViewGroup) rootView);
            }
          }
        }
        // Without an activity, no dialog is shown and the callback is never called.
        if (activity != null) {
          new GpuSelectDialog(activity, detail.extension_pack, new GpuSelectDialog.OnSelectedListener() {
            @Override
            public void onSelected(final ExtensionPack selected) {
              checkStorageAndDetectUrl(packageName, activity, selected, callback);
            }
          }).create().show();
        }
      }
    }

  }

  public void installPack(final String token, final String packFilePath, final String srcPath, final String dstPath) {
    // A repeat call during unzipping is ignored.
    if (getInstallStatus(token) == InstallStatus.INSTALLING) {
      //正在安装
      return;
    }

    String apkFilePath = packetApkPath.get(token);
    // If an earlier unzip left an APK that still exists, listeners get it again without unzipping;
    // a missing file falls through to a fresh unzip.
    if (getInstallStatus(token) == InstallStatus.INSTALL_APK && !TextUtils.isEmpty(apkFilePath)
        && FileUtil.exists(apkFilePath)) {
      notifyInstallApk(token, packetApkPath.get(token));
    } else {

      final String unzipDstPath = GamePacketUtils.createUnzipDestinationPath(token, dstPath);
      // An empty destination path ends the call without any status change.
      if (TextUtils.isEmpty(unzipDstPath)) {
        return;
      }

      if (!isInstallingPacket(token)) {
        unZipManager.startUnZip(token, packFilePath, unzipDstPath, new UnZipFilter(srcPath,
            GamePacketConstant.APK_SUFFIX), new UnZipCallback() {

          @Override
          public void onStatusChanged(UnZipStatus status) {
            if (status == UnZipStatus.UNZIPPING) {
              notifyStatusChanged(token, InstallStatus.INSTALLING);
            } else if(status == UnZipStatus.FAILED_INSUFFICIENT_STORAGE){
              notifyStatusChanged(token, InstallStatus.FAILED);
              Toast.makeText(GlobalConfig.getAppContext(),
                  R.string.unzipping_failed_insufficient_storage, Toast.LENGTH_LONG).show();
            } else if (status == UnZipStatus.FAILED) {
              notifyStatusChanged(token, InstallStatus.FAILED);
            }
          }

          @Override
          public void onProgressChanged(int progress) {
            notifyProgressChanged(token, progress);
          }

          @Override
          public void onCompleted(Set<String> successPaths) {
            // Only the first path ending in .apk, in the set's iteration order, is stored and
            // announced. If none matches, the status is INSTALL_APK with no stored path, so the
            // next installPack call unzips again.
            notifyStatusChanged(token, InstallStatus.INSTALL_APK);
            for (String apkPath : successPaths) {
              if (apkPath.endsWith(GamePacketConstant.APK_SUFFIX)) {
                packetApkPath.put(token, apkPath);
                notifyInstallApk(token, apkPath);
                break;
              }
            }
          }
        });
      }
    }
  }

  private void checkStorageAndDetectUrl(final String packageName, final Context context, final ExtensionPack availablePack,
                                        final PacketSelectCallback callback) {
    if (availablePack == null) {
      return;
    }

    // 使用一个宽裕的值进行估算
    long predictSize = 3L * availablePack.size;
    // Space is checked against three times the pack size, so a 500 MB pack needs 1500 MB free. The
    // warning dialog needs an Activity, so with any other context detection starts at once even
    // when space is short. Cancelling the dialog ends the flow without calling the callback.
    if (!GamePacketUtils.hasEnoughStorageForObb(predictSize)
        && context instanceof Activity) {

      Builder builder = new Builder(context)
          .setTitle(context.getString(R.string.gamepacket_unzip_warning_title))
          .setMessage(context.getString(R.string.gamepacket_unzip_warning_message,
              TextUtil.formatSizeInfo(predictSize)))
          .setNegativeButton(context.getString(R.string.cancel),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              }).setPositiveButton(context.getString(R.string.gamepacket_unzip_warning_confirm),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  asyncDetectAvailableUrl(packageName, availablePack, callback);
                  dialog.dismiss();
                }
              });

      builder.create().show();

    } else {
      asyncDetectAvailableUrl(packageName, availablePack, callback);
    }
  }

  private void asyncDetectAvailableUrl(final String packageName, final ExtensionPack extensionPack,
                                       final PacketSelectCallback callback) {
    if (extensionPack == null) {
      return;
    }

    // The task sets PENDING before testing, so a rerun from resumeUrlDetect passes through PENDING
    // again.
    Runnable detectTask = new Runnable() {
      @Override
      public void run() {
        notifyStatusChanged(packageName, InstallStatus.PENDING);
        checkDownloadUrl(packageName, extensionPack, callback);
      }
    };

    // Cached before it runs, so resumeUrlDetect can find it if the network is down.
    urlDetectTaskCache.put(packageName, detectTask);

    ThreadPool.execute(detectTask);

  }

  private void checkDownloadUrl(final String packageName, final ExtensionPack extensionPack,
                                final PacketSelectCallback callback) {

    // Runs on the pool thread; only its result is handed to the main thread through uiHandler.
    final DownloadUrl downloadUrl =
        GamePacketUtils.detectCorrectDownloadUrl(extensionPack.download_urls, extensionPack.size);
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          // On success the cache entry is dropped, so a later Wi-Fi change does not test this pack
          // again.
          if (downloadUrl != null) {
            callback.onSuccess(extensionPack, downloadUrl);
            notifyStatusChanged(packageName, InstallStatus.DOWNLOADING);
            urlDetectTaskCache.remove(packageName);
          } else {
            // While offline the cache entry is kept, so resumeUrlDetect reruns the same task and
            // this callback may be called a second time.
            if (!NetworkUtil.isNetworkConnected()) {
              callback.onFailed(context.getString(R.string.game_packet_network_wait));
            } else {
              urlDetectTaskCache.remove(packageName);
              callback.onFailed(context.getString(R.string.game_packet_not_available));
              // Posted after the callback, so the status is still PENDING when onFailed runs.
              // Offline failures stay PENDING so resumeUrlDetect can retry them.
              notifyStatusChanged(packageName, InstallStatus.FAILED);
            }
          }
        }
      }
    });
  }

  /**
   * Registered in the constructor to receive connectivity broadcasts.
   */
  private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        int networkType = NetworkUtil.getNetworkType();
        // Only a Wi-Fi connection triggers retries; other network types do not.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
          resumeUrlDetect();
        }
      }
    }
  };

  private void resumeUrlDetect() {
    // Removing entries while iterating is allowed on a ConcurrentHashMap key set. A task reruns
    // only if its package is still PENDING; any other entry, such as one whose status has moved
    // on, is dropped.
    for (String packageName : urlDetectTaskCache.keySet()) {
      if (isPacketPending(packageName) && urlDetectTaskCache.get(packageName) != null) {
        // 可以重试网络
        ThreadPool.execute(urlDetectTaskCache.get(packageName));
      } else {
        urlDetectTaskCache.remove(packageName);
      }
    }
  }

  private void notifyStatusChanged(final String token, final InstallStatus status) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        // The map is updated before listeners are told, so a listener that calls getInstallStatus
        // sees the new value.
        packetStatusMap.put(token, status);
        for (PacketInstallListener listener : packetInstallListeners) {
          listener.onInstallStatusChanged(token, status);
        }

      }
    });
  }

  private void notifyProgressChanged(final String token, final int progress) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PacketInstallListener listener : packetInstallListeners) {
          listener.onInstallProgressChanged(token, progress);
        }
      }
    });
  }

  private void notifyInstallApk(final String token, final String apkPath) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PacketInstallListener listener : packetInstallListeners) {
          listener.onInstallApk(token, apkPath);
        }
      }
    });
  }

  private void checkUIThread() {
    // Throws IllegalStateException unless the caller is on the main thread.
    if (Looper.getMainLooper() != Looper.myLooper()) {
      throw new IllegalStateException("Must not run on UI thread");
    }
  }

  public void registerInstallListener(final PacketInstallListener listener) {
    checkUIThread();
    packetInstallListeners.add(listener);
  }

  public void unRegisterInstallListener(final PacketInstallListener listener) {
    checkUIThread();
    packetInstallListeners.remove(listener);
  }

  public boolean isInstallingPacket(final String token) {
    return getInstallStatus(token) == InstallStatus.INSTALLING;
  }

  public boolean isPacketPending(final String token) {
    return getInstallStatus(token) == InstallStatus.PENDING;
  }

  public InstallStatus getInstallStatus(String token) {
    // Returns null for an empty token or for one that was never given a status.
    return TextUtils.isEmpty(token) ? null : packetStatusMap.get(token);
  }

  public void setGpuDetectEnable(boolean enable){
    detectGpu = enable;
  }

  public int getInstallingProgress(final String token) {
    // Delegates to UnZipManager with the same token passed to installPack.
    return unZipManager.getUnZipProgress(token);
  }

}
