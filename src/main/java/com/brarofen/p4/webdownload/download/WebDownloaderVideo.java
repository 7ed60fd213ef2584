/*
 * Settles the two choices a WebDownloader leaves open: each generated worker is a
 * WebDownloadWorkerVideo bound to this downloader, and the type it reports is VIDEO.
 */
package com.brarofen.p4.webdownload.download;

import android.content.Context;

import com.brarofen.p4.webdownload.WebDownloadType;

/**
 * Video downloader: uses video workers and caches pages under WebDownloadType.VIDEO.
 */
public class WebDownloaderVideo extends WebDownloader {

  public WebDownloaderVideo(Context context) {
    super(context);
  }

  @Override
  protected WebDownloadWorkerBase generateDownloadWorker() {
    return new WebDownloadWorkerVideo(context, this);
  }

  @Override
  public WebDownloadType getDownloadType() {
    return WebDownloadType.VIDEO;
  }

}
