/*
 * Keeps WebDownloader instances grouped by download type and hands out free ones. The first start
 * request for a type creates DOWNLOADER_SIZE downloaders of that type, and later requests reuse
 * them. A start uses the first available downloader of the type. A release stops the downloader of
 * that type whose current page URL matches.
 */
package com.brarofen.p4.webdownload.core;

import android.content.Context;

import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.download.WebDownloader;

import java.util.HashSet;
import java.util.Set;

public class WebDownloaderPool {

  /**
   * Number of downloaders created for each type when it is first used.
   */
  public static final int DOWNLOADER_SIZE = 1;

  private final Set<WebDownloader> downloaderPool = new HashSet<WebDownloader>();
  private final Context context;

  WebDownloaderPool(Context context) {
    this.context = context;
  }

  /**
   * Returns false when no downloader of the type is available; the manager then puts the page back
   * in its queue.
   */
  boolean pickDownloaderStartDownload(String pageUrl, WebDownloadType type, DownloadListener listener) {
    if (!hasTypeDownloader(type)) {
      for (int i = 0; i < DOWNLOADER_SIZE; i++) {
        WebDownloader downloader = type.createWebDownloader(context);
        // A type that yields no downloader throws IllegalAccessError, which is an Error rather
        // than an Exception.
        if (downloader == null) {
          throw new IllegalAccessError("you must set type downloader before call this method");
        }
        downloaderPool.add(downloader);
      }
    }
    boolean result = false;
    // HashSet order is unspecified, so with several free downloaders of one type, which one is
    // chosen is not fixed.
    for (WebDownloader downloader : downloaderPool) {
      if (downloader.getDownloadType() == type) {
        if (downloader.available()) {
          downloader.startDownloadPage(pageUrl, listener);
          result = true;
          break;
        }
      }
    }
    return result;
  }

  private boolean hasTypeDownloader(WebDownloadType type) {
    boolean result = false;
    if (!CollectionUtils.isEmpty(downloaderPool)) {
      for (WebDownloader webDownloader : downloaderPool) {
        if (webDownloader.getDownloadType() == type) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  boolean releaseDownloader(String pageUrl, WebDownloadType type) {
    boolean result = false;
    for (WebDownloader downloader : downloaderPool) {
      if (downloader.getDownloadType() == type) {
        // A match needs both the type and the page URL currently being downloaded; if none
        // matches, the result is false and the manager keeps the page in its downloading list.
        if (downloader.getDownloadingPageUrl().equals(pageUrl)) {
          Log.d("webdownload-download", "WebDownloadManager stopDownload remove downloadingUrls: " + pageUrl);
          downloader.stopDownload();
          result = true;
          break;
        }
      }
    }
    return result;
  }

}
