package com.brarofen.ripple_framework.download;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.download2.DownloadInfo2;
import com.brarofen.logv3.model.packages.ViewLogPackage;

/**
 * One download the app keeps: what it is, whose it is, and its transfer state ({@link #basic}).
 */
public class DownloadInfo {

  public enum Status {
    CREATED, PENDING, DOWNLOADING, PAUSED, PAUSED_BY_NETWORK, SUCCESS, FAILED, CANCELED;

    public boolean isSucceed() {
      return this == SUCCESS;
    }
  }

  /**
   * The key of the download (the package name for apps); one download per identity.
   */
  public String identity;
  public String downloadId;
  public DownloadInfo2 basic;
  public Status status;
  public boolean visible;
  public ContentTypeEnum.ContentType contentType;
  public String title;
  public String icon;
  public long lastMod;
  public String packageName;
  public int versionCode;
  public String extraId;
  public String extraType;
  public String extraData;
  public boolean allowInMobile;
  public boolean isPreDownload;
  public boolean manualInstall;
  public ViewLogPackage viewLogPackage;

  /**
   * Takes the transfer state, and the status that goes with it.
   */
  public void setBasic(DownloadInfo2 basic) {
    this.basic = basic;
    this.status = InnerDownloadUtils.mapState(basic.state);
  }

  /**
   * The copy has its own transfer state.
   */
  public DownloadInfo clone() {
    DownloadInfo info = new DownloadInfo();
    info.identity = identity;
    info.downloadId = downloadId;
    info.basic = basic.clone();
    info.status = status;
    info.visible = visible;
    info.contentType = contentType;
    info.title = title;
    info.icon = icon;
    info.lastMod = lastMod;
    info.packageName = packageName;
    info.versionCode = versionCode;
    info.extraId = extraId;
    info.extraType = extraType;
    info.extraData = extraData;
    info.allowInMobile = allowInMobile;
    info.isPreDownload = isPreDownload;
    info.manualInstall = manualInstall;
    info.viewLogPackage = viewLogPackage;
    return info;
  }
}
