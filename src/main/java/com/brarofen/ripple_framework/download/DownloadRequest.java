/*
 * Holds the settings for one download as a value object that is filled through a fluent Builder.
 * Callers create a Builder, call its setters in any order, then call build(), which hands the
 * builder to the constructor. The constructor copies each builder field into the matching public
 * final field. Unset fields keep Java defaults (null, 0, false), except verifyType, visible and
 * allowInMobile, which get their own defaults in the Builder. Nothing is validated, so a request
 * can be built with a null url or md5.
 */
package com.brarofen.ripple_framework.download;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.download2.DownloadRequestParam;
import com.brarofen.logv3.model.packages.DownloadPackage;
import com.brarofen.logv3.model.packages.UrlPackage;
import com.brarofen.logv3.model.packages.ViewLogPackage;

/**
 * Fields are final and assigned only in the constructor, so a built request never changes which
 * objects it refers to. Any object it refers to, such as viewLogPackage, is shared with the
 * builder that made it.
 */
public class DownloadRequest {
  public final DownloadRequestParam.Type downloadType;
  public final DownloadPackage.VerifyType verifyType;
  public final String md5;
  public final String url;
  public final String urlV1;
  public final String filePath;
  public final boolean visible;
  public final String identity;
  public final String title;
  public final String icon;
  public final String packageName;
  public final int versionCode;
  public final ContentTypeEnum.ContentType contentType;
  public final String cookies;
  public final String extraId;
  public final String extraType;
  public final String extraData;
  public final long totalBytes;
  public final boolean allowInMobile;
  public final boolean isPreDownload;
  public final boolean manualInstall;
  public final ViewLogPackage viewLogPackage;

  public static class Builder {

    private DownloadRequestParam.Type downloadType;
    /**
     * With no call to setVerifyType, requests carry NONE rather than null.
     */
    private DownloadPackage.VerifyType verifyType = DownloadPackage.VerifyType.NONE;
    private String md5;
    private String url;
    private String urlV1;
    private String filePath;
    /**
     * Downloads are visible unless setVisible(false) is called.
     */
    private boolean visible = true;
    private String identity;
    private String title;
    private String icon;
    private String packageName;
    /**
     * Stays 0 if never set, because no unset marker exists.
     */
    private int versionCode;
    private ContentTypeEnum.ContentType contentType;
    private String cookies;
    private String extraId;
    private String extraType;
    private String extraData;
    /**
     * Stays 0 if setTotalBytes is never called.
     */
    private long totalBytes;
    /**
     * Mobile-network download is allowed unless setAllowInMobile(false) is called.
     */
    private boolean allowInMobile = true;
    private boolean isPreDownload;
    private boolean manualInstall;
    private ViewLogPackage viewLogPackage;

    public Builder() {

    }

    public Builder setDownloadType(DownloadRequestParam.Type downloadType) {
      this.downloadType = downloadType;
      return this;
    }

    public Builder setVerifyType(DownloadPackage.VerifyType verifyType) {
      this.verifyType = verifyType;
      return this;
    }

    public Builder setMd5(String md5) {
      this.md5 = md5;
      return this;
    }

    public Builder setUrl(String url) {
      this.url = url;
      return this;
    }

    /**
     * This setter returns void, unlike the others, so it cannot sit inside a setter chain and must
     * be called as its own statement.
     */
    public void setUrlV1(String url) {
      this.urlV1 = url;
    }

    public Builder setFilePath(String filePath) {
      this.filePath = filePath;
      return this;
    }

    public Builder setVisible(boolean visible) {
      this.visible = visible;
      return this;
    }

    public Builder setIdentity(String identity) {
      this.identity = identity;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setIcon(String icon) {
      this.icon = icon;
      return this;
    }

    public Builder setPackageName(String packageName) {
      this.packageName = packageName;
      return this;
    }

    public Builder setVersionCode(int versionCode) {
      this.versionCode = versionCode;
      return this;
    }

    public Builder setContentType(ContentTypeEnum.ContentType contentType) {
      this.contentType = contentType;
      return this;
    }

    public Builder setCookies(String cookies) {
      this.cookies = cookies;
      return this;
    }

    public Builder setExtraId(String extraId) {
      this.extraId = extraId;
      return this;
    }

    public Builder setExtraType(String extraType) {
      this.extraType = extraType;
      return this;
    }

    public Builder setExtraData(String extraData) {
      this.extraData = extraData;
      return this;
    }

    /**
     * Each call makes a new request from the builder's current values. A builder can be changed
     * and built again, and requests built earlier keep their own field values.
     */
    public DownloadRequest build() {
      return new DownloadRequest(this);
    }

    public Builder setTotalBytes(long totalBytes) {
      this.totalBytes = totalBytes;
      return this;
    }

    public Builder setAllowInMobile(boolean allowInMobile) {
      this.allowInMobile = allowInMobile;
      return this;
    }

    public Builder setIsPreDownload(boolean isPreDownload) {
      this.isPreDownload = isPreDownload;
      return this;
    }

    public Builder setManualInstall(boolean manualInstall) {
      this.manualInstall = manualInstall;
      return this;
    }

    /**
     * This and setViewLogUrl write the same field, so the last one called wins.
     */
    public Builder setViewLogPackage(ViewLogPackage viewLogPackage) {
      this.viewLogPackage = viewLogPackage;
      return this;
    }

    /**
     * Replaces any earlier viewLogPackage with a new one that holds only a UrlPackage for the
     * given url. Any other data set through setViewLogPackage is dropped.
     */
    public Builder setViewLogUrl(String downloadUrl) {
      UrlPackage urlPackage = new UrlPackage.Builder().url(downloadUrl).build();
      ViewLogPackage.Builder builder = new ViewLogPackage.Builder();
      builder.url_package(urlPackage);
      this.viewLogPackage = builder.build();
      return this;
    }

  }

  /**
   * Copies field by field with no null or range checks. For example, a builder given only
   * setUrl("u") yields url "u", verifyType NONE, visible true, allowInMobile true, versionCode 0,
   * totalBytes 0, and null for the rest.
   */
  public DownloadRequest(Builder builder) {
    downloadType = builder.downloadType;
    verifyType = builder.verifyType;
    md5 = builder.md5;
    url = builder.url;
    urlV1 = builder.urlV1;
    filePath = builder.filePath;
    visible = builder.visible;
    identity = builder.identity;
    title = builder.title;
    icon = builder.icon;
    packageName = builder.packageName;
    versionCode = builder.versionCode;
    contentType = builder.contentType;
    cookies = builder.cookies;
    extraId = builder.extraId;
    extraType = builder.extraType;
    extraData = builder.extraData;
    totalBytes = builder.totalBytes;
    allowInMobile = builder.allowInMobile;
    isPreDownload = builder.isPreDownload;
    manualInstall = builder.manualInstall;
    viewLogPackage = builder.viewLogPackage;
  }
}
