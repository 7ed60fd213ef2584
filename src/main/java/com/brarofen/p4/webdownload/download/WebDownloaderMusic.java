/*
 * Music variant of WebDownloader that builds a WebDownloadWorkerMusic reporting back to this
 * downloader and tags cached pages as WebDownloadType.MUSIC.
 */
package com.brarofen.p4.webdownload.download;

import android.content.Context;

import com.brarofen.p4.webdownload.WebDownloadType;

public class WebDownloaderMusic extends WebDownloader {

  public WebDownloaderMusic(Context context) {
    super(context);
  }

  @Override
  protected WebDownloadWorkerBase generateDownloadWorker() {
    return new WebDownloadWorkerMusic(context, this);
  }

  @Override
  public WebDownloadType getDownloadType() {
    return WebDownloadType.MUSIC;
  }

}
