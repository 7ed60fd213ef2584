package com.brarofen.ripple_framework.download;

import android.content.Context;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.appmanager.AppManager;
import com.brarofen.download.log.DownloadLog;
import com.brarofen.download.rpc.DownloadConstants;
import com.brarofen.download2.DownloadInfo2;
import com.brarofen.download2.DownloadManager2;
import com.brarofen.download2.IDownloadListener;
import com.brarofen.ripple_framework.event.DownloadEvent;
import com.brarofen.udid.UDIDUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The app's downloads: starts, pauses, resumes and cancels them, keeps them (one per identity)
 * across runs, posts their changes on the event bus as {@link DownloadEvent}s and hands a
 * finished app to the install facade. Called on the main thread.
 */
public class DownloadManager implements IDownloadListener {

  private static final String TAG = DownloadManager.class.getSimpleName();

  private final Context context;
  private final String appName;
  private final AppManager appManager;
  private final EventBus eventBus;
  private final MemDataOperator memDataOperator;
  private DownloadManager2 downloader;
  private InstallFacade installFacade;

  public DownloadManager(Context context, String appName, AppManager appManager, EventBus eventBus) {
    this.context = context;
    this.appName = appName;
    this.appManager = appManager;
    this.eventBus = eventBus;
    this.memDataOperator = new MemDataOperator(context, eventBus);
  }

  /**
   * Loads the stored downloads; those that were under way when the app stopped go on.
   */
  public void init() {
    downloader = new DownloadManager2(context, UDIDUtil.getUDID(context), this);
    memDataOperator.init(new MemDataOperator.LoadMemDataCallback() {
      @Override
      public void onMemDataLoaded() {
        for (DownloadInfo info : memDataOperator.getMemInfos(DownloadInfo.Status.PENDING,
            DownloadInfo.Status.DOWNLOADING)) {
          startTask(info);
        }
        eventBus.post(new DownloadEvent(DownloadEvent.Type.DOWNLOAD_INFO_LOADED, null));
      }
    });
  }

  public void setInstallFacade(InstallFacade installFacade) {
    this.installFacade = installFacade;
  }

  /**
   * Starts a new download, in place of the identity's earlier one unless that one is under way.
   */
  public void start(DownloadRequest request) {
    DownloadInfo info;
    try {
      info = InnerDownloadUtils.buildDownloadInfo(request, context);
    } catch (StorageUtil.GenerateSaveFileException e) {
      DownloadLog.log(DownloadLog.LogLevel.E, TAG, "no file for %s: %s", request.url, e);
      return;
    }
    if (info == null) {
      return;
    }
    DownloadInfo old = memDataOperator.getDownloadInfoFromIdentity(info.identity);
    if (old != null) {
      if (isUnderWay(old)) {
        return;
      }
      downloader.delete(old.basic.param);
      memDataOperator.delete(old);
    }
    memDataOperator.insert(info);
    post(DownloadEvent.Type.STATE_CHANGED, info);
    if (info.status == DownloadInfo.Status.CREATED) {
      startTask(info);
    }
  }

  public DownloadInfo getDownloadInfo(String identity) {
    return memDataOperator.getDownloadInfoFromIdentity(identity);
  }

  public void pause(DownloadInfo info) {
    if (isUnderWay(info)) {
      downloader.stop(info.basic.param.url);
      post(DownloadEvent.Type.STATE_CHANGED,
          memDataOperator.updateState(info.identity, DownloadInfo.Status.PAUSED));
    }
  }

  /**
   * Goes on with a download that is not under way; one that had failed starts again from nothing.
   */
  public void resume(DownloadInfo info) {
    if (info == null || isUnderWay(info)) {
      return;
    }
    if (info.status == DownloadInfo.Status.FAILED) {
      downloader.delete(info.basic.param);
      info = memDataOperator.reset(info, false, null);
      post(DownloadEvent.Type.STATE_CHANGED, info);
    }
    startTask(info);
  }

  /**
   * Stops the download and forgets it, with its file.
   */
  public void cancel(DownloadInfo info) {
    downloader.delete(info.basic.param);
    memDataOperator.delete(info);
    info.status = DownloadInfo.Status.CANCELED;
    post(DownloadEvent.Type.STATE_CHANGED, info);
  }

  @Override
  public void onTaskStateChange(DownloadInfo2 basic) {
    DownloadInfo info = memDataOperator.getDownloadInfoFromUrl(basic.param.url);
    if (info == null || info.status == InnerDownloadUtils.mapState(basic.state)) {
      return;
    }
    info = memDataOperator.updateState(basic);
    post(DownloadEvent.Type.STATE_CHANGED, info);
    if (info.status == DownloadInfo.Status.SUCCESS) {
      onDownloaded(info);
    }
  }

  @Override
  public void onTaskProgress(List<DownloadInfo2> infos) {
    for (DownloadInfo2 basic : infos) {
      if (memDataOperator.isProgressChanged(basic)) {
        post(DownloadEvent.Type.PROGRESS_CHANGED, memDataOperator.updateProgress(basic));
      }
    }
  }

  /**
   * A downloaded app, or game packet, is installed unless it is to be installed by hand.
   */
  private void onDownloaded(DownloadInfo info) {
    if (info.contentType != ContentTypeEnum.ContentType.APP || info.manualInstall
        || installFacade == null) {
      return;
    }
    if (resourceType(info) == DownloadConstants.ResourceType.DATA_PACKET) {
      installFacade.installPack(info.packageName, info.basic.param.filepath, null, null);
    } else {
      installFacade.install(info.basic.param.filepath, info.packageName);
    }
  }

  private void startTask(DownloadInfo info) {
    downloader.start(info.basic.param, resourceType(info));
  }

  /**
   * The resource type the download's extra type names (a game's data packet, a web video page),
   * else UNKNOWN.
   */
  private static DownloadConstants.ResourceType resourceType(DownloadInfo info) {
    for (DownloadConstants.ResourceType type : DownloadConstants.ResourceType.values()) {
      if (type.name().equals(info.extraType)) {
        return type;
      }
    }
    return DownloadConstants.ResourceType.UNKNOWN;
  }

  private static boolean isUnderWay(DownloadInfo info) {
    return info.status == DownloadInfo.Status.PENDING
        || info.status == DownloadInfo.Status.DOWNLOADING;
  }

  private void post(DownloadEvent.Type type, DownloadInfo info) {
    if (info != null) {
      eventBus.post(new DownloadEvent(type, info));
    }
  }
}
