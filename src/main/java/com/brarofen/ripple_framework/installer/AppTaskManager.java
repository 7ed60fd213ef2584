/*
 * Keeps a map from package name to the views' Event callbacks. Whenever a download, install,
 * packet install or local app change is reported, it works out one InstallTaskInfo for that
 * package and hands it to each callback. Most reports carry no state, so notifyTask(packageName)
 * recomputes it in getInstallTaskInfo from the install manager, the game packet installer, the
 * download manager and the app manager, in a fixed order of precedence. Uninstall, cancel, install
 * start and install progress are pushed as given instead. The constructor registers this instance
 * with the event bus and with all three listener sources.
 */
package com.brarofen.ripple_framework.installer;

import android.app.Activity;
import android.content.Context;

import com.brarofen.api.proto.ApkDetail;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.DownloadUrl;
import com.brarofen.api.proto.ExtensionPack;
import com.brarofen.appmanager.AppManager;
import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.appmanager.SimpleLocalAppChangedListener;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.download.rpc.DownloadConstants;
import com.brarofen.download2.DownloadRequestParam;
import com.brarofen.gamepacket.GamePacketInstaller;
import com.brarofen.ripple_framework.download.DownloadInfo;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.download.DownloadRequest;
import com.brarofen.ripple_framework.download.DownloadUtils;
import com.brarofen.ripple_framework.event.DownloadEvent;
import com.brarofen.ripple_framework.installer.download.Event;
import com.brarofen.ripple_framework.installer.install.InstallManager;
import com.brarofen.ripple_framework.installer.install.InstallStartEvent;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo.EventType;
import com.brarofen.ripple_framework.installer.install.PackageInstallerFacade;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.UpgradeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An app's whole task, from download to install: starts and pauses it, and tells the views
 * registered for a package (on the main thread) where it stands, as an {@link InstallTaskInfo},
 * each time its download, install or installed state changes.
 */
public class AppTaskManager {

  private final DownloadManager downloadManager;
  private final InstallManager installManager;
  private final AppManager appManager;
  /**
   * Views per package name; a package's list is dropped once its last view unregisters, and only
   * packages found here are notified.
   */
  private final Map<String, List<Event>> events = new HashMap<String, List<Event>>();

  public AppTaskManager(Context context, DownloadManager downloadManager, EventBus eventBus,
      InstallManager installManager, AppManager appManager) {
    this.downloadManager = downloadManager;
    this.installManager = installManager;
    this.appManager = appManager;
    eventBus.register(this);
    // Install progress is pushed as given, with the 0 to 1 fraction scaled so that 0.42 shows as
    // 42; success and failure are recomputed from the install manager's flags.
    installManager.addInstallListener(new PackageInstallerFacade.InstallListener() {
      @Override
      public void onProgressChanged(String packageName, float progress) {
        notifyTask(packageName, new InstallTaskInfo(packageName, EventType.INSTALLING, progress * 100,
            0, 0, 0));
      }

      @Override
      public void onSucceeded(String packageName) {
        notifyTask(packageName);
      }

      @Override
      public void onFailed(String packageName, int errorCode, String name) {
        notifyTask(packageName);
      }
    });
    // The packet installer's token is used as the package key, so views under that name get the
    // recomputed state, unzipping progress included.
    installManager.getGamePacketInstaller().registerInstallListener(
        new GamePacketInstaller.PacketInstallListener() {
          @Override
          public void onInstallProgressChanged(String token, int progress) {
            AppTaskManager.this.notifyTask(token);
          }

          @Override
          public void onInstallStatusChanged(String token, GamePacketInstaller.InstallStatus status) {
            AppTaskManager.this.notifyTask(token);
          }

          @Override
          public void onInstallApk(String token, String apkPath) {
          }
        });
    appManager.addListener(new SimpleLocalAppChangedListener() {
      @Override
      public void onInstalled(LocalAppInfo appItem, boolean isRoot) {
        AppTaskManager.this.notifyTask(appItem.getPackageName());
      }

      @Override
      public void onReplaced(LocalAppInfo oldAppItem, LocalAppInfo newAppItem, boolean isRoot) {
        AppTaskManager.this.notifyTask(newAppItem.getPackageName());
      }

      @Override
      public void onUninstalled(String packageName, LocalAppInfo appItem, boolean isRoot) {
        // Uninstalled is pushed as given rather than recomputed.
        AppTaskManager.this.notifyTask(packageName, new InstallTaskInfo(packageName,
            EventType.UNINSTALLED, 0, 0, 0, 0));
      }
    });
  }

  public void register(String packageName, Event event) {
    List<Event> list = events.get(packageName);
    if (list == null) {
      list = new ArrayList<Event>();
      events.put(packageName, list);
    }
    // Registering the same view twice, by equals, leaves one entry, so it is told once per change.
    if (!list.contains(event)) {
      list.add(event);
    }
  }

  public void unregister(String packageName, Event event) {
    List<Event> list = events.get(packageName);
    if (list != null) {
      list.remove(event);
      if (list.isEmpty()) {
        events.remove(packageName);
      }
    }
  }

  /**
   * The state a view shows before any change is reported, looked up under the model's download
   * identity.
   */
  public InstallTaskInfo getInstallTaskInfo(Model model) {
    return getInstallTaskInfo(DownloadUtils.generateIdentity(model));
  }

  /**
   * Downloads the model's app and installs it: a paused or failed download goes on, a finished
   * one is installed again, else a new download starts.
   */
  public void downloadAndInstall(Model model) {
    String packageName = model.getAppDetail().package_name;
    // Only the first apk listed is downloaded, so the detail must list at least one.
    ApkDetail apk = model.getAppDetail().apk.get(0);
    DownloadInfo info = downloadManager.getDownloadInfo(packageName);
    // The earlier download is reused only for the same url; a different url, as for a newer
    // version, starts a new download below.
    if (info != null && info.basic.param.url.equals(apk.download_url.url)) {
      // A finished download whose file is gone falls through to a new download.
      if (info.status == DownloadInfo.Status.SUCCESS
          && FileUtil.exists(info.basic.param.filepath)) {
        installManager.install(info.basic.param.filepath, packageName);
        return;
      }
      if (info.status == DownloadInfo.Status.PAUSED
          || info.status == DownloadInfo.Status.PAUSED_BY_NETWORK
          || info.status == DownloadInfo.Status.FAILED) {
        downloadManager.resume(info);
        return;
      }
    }
    // A missing size or version code is sent as 0.
    downloadManager.start(newRequest(model, apk.download_url.url,
        apk.bytes_ == null ? 0 : apk.bytes_).setMd5(apk.md5)
        .setVersionCode(apk.version_code == null ? 0 : apk.version_code).build());
  }

  /**
   * Lets the user choose the game's data packet, then downloads it; the packet is unzipped and its
   * apk installed when it is in.
   */
  public void downloadAndInstallPacketGame(Context context, final Model model,
      final GamePacketInstaller.PacketSelectCallback callback) {
    // Contexts that are not an Activity are passed as null.
    installManager.getGamePacketInstaller().selectPack(
        context instanceof Activity ? (Activity) context : null, model.getAppDetail(),
        new GamePacketInstaller.PacketSelectCallback() {
          @Override
          public void onSuccess(ExtensionPack pack, DownloadUrl downloadUrl) {
            // The packet download is keyed by the app's package name, like an apk download, with
            // DATA_PACKET as its extra type and the pack's size, or 0 when missing, as its total.
            downloadManager.start(newRequest(model, downloadUrl.url,
                pack.size == null ? 0 : pack.size).setExtraType(DownloadConstants.ResourceType.DATA_PACKET.name())
                .build());
            // The caller's callback is optional and is told only after the download has started.
            if (callback != null) {
              callback.onSuccess(pack, downloadUrl);
            }
          }

          @Override
          public void onFailed(String info) {
            if (callback != null) {
              callback.onFailed(info);
            }
          }
        });
  }

  public void pauseTask(Model model) {
    DownloadInfo info = downloadManager.getDownloadInfo(DownloadUtils.generateIdentity(model));
    if (info != null) {
      downloadManager.pause(info);
    }
  }

  public void uninstall(String packageName) {
    installManager.uninstall(packageName);
  }

  /**
   * Download status changes from the event bus; a cancel is pushed as given, since the lookup
   * would rank an install or an installed app ahead of it.
   */
  public void onEvent(DownloadEvent event) {
    if (event.info != null) {
      if (event.info.status == DownloadInfo.Status.CANCELED) {
        notifyTask(event.info.identity, new InstallTaskInfo(event.info.identity,
            EventType.DOWNLOAD_CANCELED, 0, 0, 0, 0));
      } else {
        notifyTask(event.info.identity);
      }
    }
  }

  /**
   * Install start is pushed as given, before the install manager's worker has done anything.
   */
  public void onEvent(InstallStartEvent event) {
    notifyTask(event.packageName, new InstallTaskInfo(event.packageName, EventType.INSTALL_START, 0,
        0, 0, 0));
  }

  /**
   * Every request is an app download keyed and named by the package name, shown with the model's
   * title and icon.
   */
  private DownloadRequest.Builder newRequest(Model model, String url, long totalBytes) {
    String packageName = model.getAppDetail().package_name;
    return new DownloadRequest.Builder().setDownloadType(DownloadRequestParam.Type.APP)
        .setContentType(ContentTypeEnum.ContentType.APP).setIdentity(packageName)
        .setPackageName(packageName).setTitle(model.getTitle()).setIcon(model.getIcon())
        .setUrl(url).setTotalBytes(totalBytes);
  }

  /**
   * The install's state first (a failed install's only while no new download is under way), then
   * the game packet's, the download's under way, the installed app's, and the finished download's.
   */
  private InstallTaskInfo getInstallTaskInfo(String packageName) {
    // An install under way outranks everything else and is shown with zero progress.
    if (installManager.isInstalling(packageName)) {
      return new InstallTaskInfo(packageName, EventType.INSTALL_START, 0, 0, 0, 0);
    }
    DownloadInfo info = downloadManager.getDownloadInfo(packageName);
    EventType type = info == null ? null : downloadEventType(info.status);
    // A failed install shows only while there is no download or the download has finished; for
    // example, after a failure a new download at DOWNLOADING hides the error while it runs.
    if (installManager.isInstallFailed(packageName)
        && (type == null || type == EventType.DOWNLOAD_SUCCESS)) {
      return new InstallTaskInfo(packageName, EventType.INSTALL_ERROR, 0, 0, 0, 0);
    }
    GamePacketInstaller packetInstaller = installManager.getGamePacketInstaller();
    if (packetInstaller.isPacketPending(packageName)) {
      return new InstallTaskInfo(packageName, EventType.GAME_PACKET_PENDING, 0, 0, 0, 0);
    }
    if (packetInstaller.isInstallingPacket(packageName)) {
      return new InstallTaskInfo(packageName, EventType.UNZIPPING,
          packetInstaller.getInstallingProgress(packageName), 0, 0, 0);
    }
    // Any download state other than success comes with its progress, received bytes, total size
    // and speed.
    if (type != null && type != EventType.DOWNLOAD_SUCCESS) {
      return new InstallTaskInfo(packageName, type, info.basic.progress, info.basic.received,
          info.basic.totalSize, info.basic.speedBytesPerSecond);
    }
    // An installed app shows UPGRADE when an upgrade is known for it, else INSTALLED, even when
    // its download has also finished.
    if (appManager.isInstalled(packageName)) {
      return new InstallTaskInfo(packageName, UpgradeUtils.getUpgradeInfo(packageName) != null
          ? EventType.UPGRADE : EventType.INSTALLED, 0, 0, 0, 0);
    }
    // Here type is either null, giving INIT, or DOWNLOAD_SUCCESS for a finished download of an app
    // that is not installed.
    return new InstallTaskInfo(packageName, type == null ? EventType.INIT : type, 0, 0, 0, 0);
  }

  private static EventType downloadEventType(DownloadInfo.Status status) {
    switch (status) {
      case CREATED:
      case PENDING:
        return EventType.DOWNLOAD_PENDING;
      case DOWNLOADING:
        return EventType.DOWNLOADING;
      case PAUSED:
      case PAUSED_BY_NETWORK:
        return EventType.DOWNLOAD_PAUSED;
      case FAILED:
        return EventType.DOWNLOAD_FAILED;
      case CANCELED:
        return EventType.DOWNLOAD_CANCELED;
      // SUCCESS and any other status map to DOWNLOAD_SUCCESS.
      default:
        return EventType.DOWNLOAD_SUCCESS;
    }
  }

  /**
   * Most reports carry no state of their own, so the state is looked up afresh for each one.
   */
  private void notifyTask(String packageName) {
    notifyTask(packageName, getInstallTaskInfo(packageName));
  }

  private void notifyTask(String packageName, InstallTaskInfo info) {
    List<Event> list = events.get(packageName);
    if (list != null) {
      // A copy is walked so a view can unregister while it is being told without breaking the
      // loop.
      for (Event event : new ArrayList<Event>(list)) {
        event.onEvent(info);
      }
    }
  }
}
