package com.brarofen.p4.webdownload.download;

import android.content.Context;

import com.brarofen.p4.webdownload.WebDownloadType;

/**
 * Web page downloader: uses web page workers and caches pages under WebDownloadType.WEB_PAGE.
 */
public class WebDownloaderWebPage extends WebDownloader {

  public WebDownloaderWebPage(Context context) {
    super(context);
  }

  @Override
  protected WebDownloadWorkerBase generateDownloadWorker() {
    return new WebDownloadWorkerWebPage(context, this);
  }

  @Override
  public WebDownloadType getDownloadType() {
    return WebDownloadType.WEB_PAGE;
  }

}
