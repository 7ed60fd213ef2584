/*
 * Downloads one web page at a time, using a worker that each subclass supplies. startDownloadPage
 * fetches the page's dynamic strategy on a ThreadPool thread and records the page in the cache
 * manager with that strategy's identity, version and download type. It then builds and starts the
 * worker on the UI thread. Worker events come back through the DownloadListener methods, which
 * pass them to the caller's listener only while isDownloading is set; media sources are first
 * cached locally by cacheMediaResource. startDownloadPage must run before any callback, because it
 * sets listener and downloadCacheManager, and stopDownload clears the flag that gates the
 * callbacks.
 */
package com.brarofen.p4.webdownload.download;

import android.content.Context;

import com.brarofen.base.utils.ThreadPool;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper;
import com.brarofen.p4.webdownload.core.DownloadListener;
import com.brarofen.p4.webdownload.strategy.DynamicStrategy;
import com.brarofen.p4.webdownload.strategy.DynamicStrategyManager;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Web页面下载类.
 */
public abstract class WebDownloader implements DownloadListener {

  protected final Context context;

  private String downloadingPageUrl;

  private WebDownloadCacheManager downloadCacheManager;

  private DownloadListener listener;

  /**
   * Gates both the deferred worker start and callback forwarding; it is set by startDownloadPage
   * and cleared only by stopDownload, so finishing or failing leaves available() false until
   * stopDownload is called.
   */
  private boolean isDownloading = false;

  /**
   * Replaced on each start that passes the UI-thread check; stopDownload stops whichever worker is
   * stored when its posted runnable runs.
   */
  protected WebDownloadWorkerBase worker;

  public WebDownloader(Context context) {
    this.context = context;
  }

  /**
   * 异步开始下载Page.先在后台线程获取下载策略,再在主线程中生成worker并开始下载.
   *
   * @param pageUrl 待下载页面
   * @param listener 下载回调(获取策略失败时会回调 onDownloadError)
   */
  public void startDownloadPage(final String pageUrl, final DownloadListener listener) {
    // Fields are overwritten on each call, so a second start before the first finishes redirects
    // every later callback to the new listener.
    this.downloadingPageUrl = pageUrl;
    this.listener = listener;
    this.downloadCacheManager = WebDownloadCacheManager.getInstance(context);
    isDownloading = true;
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        WebDownloadDatabaseHelper.StrategyColumn dynamicStrategy = DynamicStrategyManager.downloadPageDynamicStrategySynchronized(context, pageUrl);
        // A missing strategy is reported straight to the listener passed in, without the
        // isDownloading check, and leaves isDownloading true.
        if (dynamicStrategy == null) {
          if (listener != null) {
            listener.onDownloadError(pageUrl, WebDownloadLogHelper.ErrorType.ERROR_DOWNLOAD_STRATEGY, "");
          }
        } else {
          // cacheMediaResource later reads this page's columns back through
          // getPageColumns(pageUrl) to rebuild the strategy for each media item.
          downloadCacheManager.cachePage(
              pageUrl,
              dynamicStrategy.identity,
              dynamicStrategy.version,
              getDownloadType()
          );
          WebDownloadUtil.getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
              // The worker field is only set here on the UI thread; if stopDownload was called
              // before this runs, no worker is started, even if another page started since.
              if (!isDownloading || !pageUrl.equals(downloadingPageUrl)) {
                return;
              }
              worker = generateDownloadWorker();
              worker.startDownload(pageUrl);
            }
          });
        }
      }
    });
  }

  /**
   * 取消下载
   */
  public void stopDownload() {
    // With no worker yet, only the flag is cleared; the pending UI-thread post then sees it false
    // and starts nothing.
    if (worker != null) {
      WebDownloadUtil.getUIThreadHandler().post(new Runnable() {
        @Override
        public void run() {
          worker.stopDownload();
        }
      });
    }
    // Cleared at once, not in the posted runnable, so forwarding callbacks stop before the worker
    // is actually stopped.
    isDownloading = false;
  }

  /**
   * 当前是否空闲.
   */
  public boolean available() {
    return !isDownloading;
  }

  boolean isDownloading() {
    return isDownloading;
  }

  public String getDownloadingPageUrl() {
    return downloadingPageUrl;
  }

  /**
   * Called on the UI thread once per started download; the music subclass passes this instance to
   * the worker as its listener.
   */
  abstract protected WebDownloadWorkerBase generateDownloadWorker();

  public abstract WebDownloadType getDownloadType();

  @Override
  public void onDownloadStart(String pageUrl) {
    if (listener != null && isDownloading) {
      listener.onDownloadStart(pageUrl);
    }
  }

  @Override
  public void onResourceDownload(String pageUrl, String resourceUrl) {
    if (listener != null && isDownloading) {
      listener.onResourceDownload(pageUrl, resourceUrl);
    }
  }

  @Override
  public void onMediaSrcFound(String pageUrl, List<String> audioSrcUrls, List<String> downloadFilePaths, List<String> extras) {
    // A null errorInfo means every item cached; when cacheMediaResource returns false it has
    // already sent ERROR_CACHE_ERROR, so the listener then also gets ERROR_STRATEGY_ERROR from
    // this method.
    String errorInfo = null;
    try {
      if (cacheMediaResource(pageUrl, audioSrcUrls, extras)) {
        downloadCacheManager.setPageDownloaded(pageUrl);
      } else {
        errorInfo = "cache audio src error: " + audioSrcUrls;
      }
    } catch (IOException e) {
      e.printStackTrace();
      errorInfo = e.getMessage();
    } catch (URISyntaxException e) {
      e.printStackTrace();
      errorInfo = e.getMessage();
    }
    // Sent whether or not isDownloading is set.
    if (errorInfo != null && listener != null) {
      listener.onDownloadError(pageUrl, WebDownloadLogHelper.ErrorType.ERROR_STRATEGY_ERROR, errorInfo);
    }
  }

  @Override
  public void onDownloadFinish(String pageUrl) {
    if (listener != null && isDownloading) {
      listener.onDownloadFinish(pageUrl);
    }
  }

  @Override
  public void onDownloadError(String pageUrl, WebDownloadLogHelper.ErrorType type, String msg) {
    if (listener != null && isDownloading) {
      listener.onDownloadError(pageUrl, type, msg);
    }
  }

  /**
   * <p>分为如下几步：
   * <p/>1. 缓存资源到本地
   * <p/>2. 失败时在onDownloadError回调中返回错误
   * <p/>3. 成功时在onMediaSrcFound回调中返回本地文件路径
   */
  public boolean cacheMediaResource(String pageUrl, List<String> audioSrcUrls, List<String> downloadedFilePaths) throws IOException, URISyntaxException {
    List<String> localFilePath = new ArrayList<String>();

    // An empty list skips the loop and still reports success with no paths; a null list throws
    // NullPointerException.
    int size = audioSrcUrls.size();
    int index = 0;
    for (; index < size; index++) {
      String audioSrcUrl = audioSrcUrls.get(index);
      // When non-null, downloadedFilePaths needs at least as many items as audioSrcUrls, else
      // get(index) throws IndexOutOfBoundsException.
      String fileName = downloadedFilePaths == null ? null : downloadedFilePaths.get(index);

      File destinationFile = null;
      String errorInfo = null;
      DynamicStrategy pageDynamicStrategy;
      pageDynamicStrategy = DynamicStrategyManager.getPageDynamicStrategy(context, downloadCacheManager.getPageColumns(pageUrl));
      try {
        // Cached under the pageUrl argument, which stays right even if a newer download has
        // started.
        destinationFile = downloadCacheManager.cacheMediaResourceAndGetCacheFile(pageUrl, audioSrcUrl, fileName, pageDynamicStrategy, index);
      } catch (URISyntaxException e) {
        e.printStackTrace();
        errorInfo = e.getMessage();
      } catch (MalformedURLException e) {
        e.printStackTrace();
        errorInfo = e.getMessage();
      }
      // The first failing item ends the loop: with three URLs where the second fails, one error is
      // sent, false is returned, the first path is dropped and onMediaSrcFound is not sent.
      if (errorInfo != null || destinationFile == null) {
        if (listener != null) {
          listener.onDownloadError(pageUrl, WebDownloadLogHelper.ErrorType.ERROR_CACHE_ERROR, "cache audio error meg: " + errorInfo);
        }
        return false;
      }

      if (destinationFile.exists()) {
        destinationFile.delete();
      }
      localFilePath.add(destinationFile.getPath());
    }

    // Paths are in audioSrcUrls order, so index i of localFilePath belongs to audioSrcUrls.get(i).
    if (listener != null && isDownloading) {
      listener.onMediaSrcFound(pageUrl, audioSrcUrls, localFilePath, downloadedFilePaths);
    }
    return true;
  }

}
