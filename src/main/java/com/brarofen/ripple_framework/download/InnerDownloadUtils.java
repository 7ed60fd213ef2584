/*
 * Turns a DownloadRequest into a DownloadInfo and maps DownloadInfo2 states onto DownloadInfo
 * statuses. buildDownloadInfo builds a DownloadRequestParam through buildDownloadRequest, wraps it
 * in a DownloadInfo2, then copies the request's metadata onto the result. When the request gives
 * no file path, one is produced by StorageUtil.generateSaveFile; generateNewDownloadFilePath
 * produces a path the same way from an existing DownloadInfo.
 */
package com.brarofen.ripple_framework.download;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.download2.DownloadInfo2;
import com.brarofen.download2.DownloadRequestParam;
import com.brarofen.ripple_framework.Config;

class InnerDownloadUtils {

  private InnerDownloadUtils() {
  }

  static DownloadInfo buildDownloadInfo(DownloadRequest request, Context context)
      throws StorageUtil.GenerateSaveFileException {
    DownloadInfo info = null;
    // Debug builds also require a download type; release builds need only a URL, and when the
    // check fails the method returns null.
    if (GlobalConfig.isDebug() ? request.downloadType != null && request.url != null
        : request.url != null) {
      info = new DownloadInfo();
      DownloadInfo2 basic = new DownloadInfo2(buildDownloadRequest(request));
      basic.totalSize = request.totalBytes;
      info.setBasic(basic);
      info.visible = request.visible;
      // An empty or null identity falls back to the URL, which then seeds the download id.
      info.identity = TextUtils.isEmpty(request.identity) ? request.url : request.identity;
      info.downloadId = generateDownloadId(info.identity);
      // A request that forbids mobile data starts as PAUSED_BY_NETWORK when Wi-Fi is not
      // connected, and as CREATED otherwise.
      if (!request.allowInMobile && !NetworkUtil.isWifiConnected(context))
        info.status = DownloadInfo.Status.PAUSED_BY_NETWORK;
      else
        info.status = DownloadInfo.Status.CREATED;
      info.title = request.title;
      info.icon = request.icon;
      // A missing content type is stored as NOT_SUPPORT.
      info.contentType =
          (request.contentType == null ? ContentTypeEnum.ContentType.NOT_SUPPORT
              : request.contentType);
      info.lastMod = System.currentTimeMillis();
      info.packageName = request.packageName;
      info.versionCode = request.versionCode;
      info.extraId = request.extraId;
      info.extraType = request.extraType;
      info.extraData = request.extraData;
      info.allowInMobile = request.allowInMobile;
      info.isPreDownload = request.isPreDownload;
      info.manualInstall = request.manualInstall;
      info.viewLogPackage = request.viewLogPackage;
    }
    return info;
  }

  private static DownloadRequestParam buildDownloadRequest(DownloadRequest request)
      throws StorageUtil.GenerateSaveFileException {
    DownloadRequestParam param = new DownloadRequestParam();
    param.type =
        (request.downloadType == null ? DownloadRequestParam.Type.COMMON : request.downloadType);
    param.verifyType = request.verifyType;
    param.messageDigest = request.md5;
    param.url = request.url;
    // An explicit path is used as given; otherwise a path is generated, which may throw
    // GenerateSaveFileException.
    param.filepath =
        TextUtils.isEmpty(request.filePath) ? generateDownloadFilePath(request) : request.filePath;
    param.cookies = request.cookies;
    param.extras.put("download_url_v1", request.urlV1);
    return param;
  }

  private static String generateDownloadFilePath(DownloadRequest request)
      throws StorageUtil.GenerateSaveFileException {
    String title = request.packageName;
    // Above Honeycomb the title names the saved file; on older levels the package name does.
    if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.HONEYCOMB))
      title = request.title;
    return StorageUtil.generateSaveFile(title, request.url, null, request.contentType,
        request.extraType,
        request.totalBytes, Config.getAppDefaultDownloadFolder());
  }

  /**
   * Derives the save path from stored fields, namely the basic URL and total size, instead of from
   * a request.
   */
  static String generateNewDownloadFilePath(DownloadInfo info)
      throws StorageUtil.GenerateSaveFileException {
    String title = info.packageName;
    if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.HONEYCOMB))
      title = info.title;
    return StorageUtil.generateSaveFile(title, info.basic.param.url, null,
        info.contentType, info.extraType, info.basic.totalSize, Config.getAppDefaultDownloadFolder());
  }

  @SuppressWarnings("incomplete-switch")
  static DownloadInfo.Status mapState(DownloadInfo2.State state) {
    DownloadInfo.Status status = null;
    // States without a case leave the result null, and a null state throws NullPointerException
    // from the switch.
    switch (state) {
    case PENDING:
      status = DownloadInfo.Status.PENDING;
      break;
    case RUNNING:
      status = DownloadInfo.Status.DOWNLOADING;
      break;
    case CANCELED:
      status = DownloadInfo.Status.CANCELED;
      break;
    case SUCCEED:
      status = DownloadInfo.Status.SUCCESS;
      break;
    case FAILED:
      status = DownloadInfo.Status.FAILED;
      break;
    }
    return status;
  }

  private static String generateDownloadId(String identity) {
    // Appends the current time in milliseconds, so identity "a" at 1000 yields "a1000"; two calls
    // in the same millisecond give equal ids.
    return identity + System.currentTimeMillis();
  }
}
