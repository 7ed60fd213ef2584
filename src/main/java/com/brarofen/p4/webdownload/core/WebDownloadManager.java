/*
 * Runs page downloads through a local proxy. startDownload queues pages until the proxy server has
 * started and its HTTP host is set. Pages are then posted to the UI thread, where the downloader
 * pool is asked for a free downloader of the page's type, and a refused page goes back to the
 * queue. Downloader callbacks are matched to a downloading page by URL, passed to the listener and
 * added to that page's error log, which timeout and media-found logging use. getUrlsPageUrl links
 * proxied requests to a page through the downloading list and a short list of recent page URLs. A
 * successful stopDownload frees a downloader and drains the queue.
 */
package com.brarofen.p4.webdownload.core;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;
import com.brarofen.p4.webdownload.aidl.WebDownloadPage;
import com.brarofen.p4.webdownload.util.NetworkUtils;
import com.brarofen.p4.webdownload.util.ProxySettings;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper.ErrorType;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;

import org.apache.http.HttpHost;
import org.jboss.netty.handler.codec.http.HttpRequest;

public class WebDownloadManager extends BaseWebManager implements DownloadListener {

  /**
   * Caps recentPages: when a fourth distinct page URL is added the size becomes 4 > 3, so index 0,
   * the oldest, is dropped.
   */
  protected static final int MAX_RECENT_PAGE_COUNT = 3;

  private IWebDownloadListenerInterface listener;
  /**
   * Holds pages that wait for the proxy to be ready or for a free downloader, in first-in
   * first-out order.
   */
  private Queue<WebDownloadPage> pendingDownloadPageModels = new LinkedList<WebDownloadPage>();
  /**
   * Holds pages a downloader has accepted; every downloader callback looks its page up here by
   * pageUrl.
   */
  private List<WebDownloadPage> downloadingPages = new ArrayList<WebDownloadPage>();
  /**
   * Holds one error log per downloading page, created empty when a downloader accepts the page and
   * removed by stopDownload; timeout and media-found logging read its text.
   */
  private Map<WebDownloadPage, StringBuilder> downloadingPageErrorMsgs = new HashMap<WebDownloadPage, StringBuilder>();
  /**
   * Holds page URLs recently linked to requests, oldest first and without duplicates.
   */
  private List<String> recentPages = new ArrayList<String>(MAX_RECENT_PAGE_COUNT);

  private WebDownloaderPool downloaderPool;

  public WebDownloadManager(Context context) {
    super(context);
    downloaderPool = new WebDownloaderPool(context);
  }

  public void startDownload(final WebDownloadPage page) {
    // A repeated request for a page that is queued or downloading is ignored; the check relies on
    // WebDownloadPage equality.
    if (pendingDownloadPageModels.contains(page) || downloadingPages.contains(page)) {
      return;
    }

    // A page already known to the cache is deleted there first, so it is downloaded again from the
    // start.
    if (webDownloadCacheManager.getPageColumns(page.pageUrl) != null) {
      webDownloadCacheManager.deleteDownloadedPage(page.pageUrl);
    }

    // Until both proxy steps succeed the page only waits in the queue; onProxyHttpHostSetSuccess
    // later drains it.
    if (!proxyServerStarted || !proxyHttpHostSet) {
      pendingDownloadPageModels.offer(page);
      // Only the missing step is started, because a successful server start itself goes on to set
      // the HTTP host.
      if (!proxyServerStarted) {
        startProxyServer();
      } else {
        setProxyHttpHost();
      }
      return;
    }

    // Even with the proxy ready, the start is posted to the UI thread, the same thread that starts
    // queued pages.
    WebDownloadUtil.getUIThreadHandler().post(new Runnable() {

      @Override
      public void run() {
        performDownloadPage(page);
      }
    });
  }

  @Override
  public String getUrlsPageUrl(String url, HttpRequest request) {
    // Reads the decoded page URL carried by the request itself, and falls back only when it is
    // empty.
    String pageUrl = Uri.decode(WebDownloadUtil.getPageUrlFromRequest(request));
    if (TextUtils.isEmpty(pageUrl)) {
      // With no page URL in the request, the requested url may itself be a downloading page's URL.
      WebDownloadPage model = getDownloadingPage(url);
      if (model != null) {
        pageUrl = model.pageUrl;
      } else {
        if (GlobalConfig.isDebug()) {
          Log.d("webdownload-download",
                "getUrlsPageUrl check is sent by media " + NetworkUtils.isRequestFromMediaPlayer(request) + " isRange "
                    + NetworkUtils.isRangeRequest(request)
          );
        }
        // Only media-player requests are matched against the recent pages; any other request
        // returns its empty page URL unchanged.
        if (NetworkUtils.isRequestFromMediaPlayer(request)) {
          pageUrl = findPageUrlInRecentAndDownloading(url, pageUrl);
        }
      }
    } else {
      // A page URL from the request is still checked against the lists, so it can become a
      // containing downloading page's URL, or null.
      pageUrl = findPageUrlInRecentAndDownloading(url, pageUrl);
    }
    // Records the page that was found; for example, with recent [A, B, C], adding D gives [B, C,
    // D].
    if (!TextUtils.isEmpty(pageUrl) && !recentPages.contains(pageUrl)) {
      recentPages.add(pageUrl);
      if (recentPages.size() > MAX_RECENT_PAGE_COUNT) {
        recentPages.remove(0);
      }
    }
    Log.d("webdownload-download", "WebDownloadManager get url's pageUrl url: " + url + " pageUrl: " + pageUrl);
    return pageUrl;
  }

  /**
   * Checks in this order: a downloading page with exactly this pageUrl, then a downloading page
   * that the cache says contains pageUrl, then a recent page that contains the requested url.
   * Returns null when none matches.
   */
  private String findPageUrlInRecentAndDownloading(String url, String pageUrl) {
    if (!TextUtils.isEmpty(pageUrl) && !CollectionUtils.isEmpty(downloadingPages)) {
      WebDownloadPage downloadingPage = getDownloadingPage(pageUrl);
      if (downloadingPage != null) {
        return pageUrl;
      } else {
        for (WebDownloadPage page : downloadingPages) {
          if (webDownloadCacheManager.isUrlInPage(pageUrl, page.pageUrl)) {
            pageUrl = page.pageUrl;
            return pageUrl;
          }
        }
      }
    }
    // A pageUrl with no matching downloading or recent page is dropped to null, even if it was not
    // empty.
    if (CollectionUtils.isEmpty(recentPages)) {
      pageUrl = null;
    } else {
      for (String recentPage : recentPages) {
        if (webDownloadCacheManager.isUrlInPage(url, recentPage)) {
          pageUrl = recentPage;
          return pageUrl;
        }
      }
      pageUrl = null;
    }
    return pageUrl;
  }

  /**
   * Takes every page from the queue and starts each on the UI thread.
   */
  private void performDownloadPage() {
    // Empties the queue now but starts each page later on the UI thread; a page refused by the
    // pool is queued again inside the posted runnable, so this loop still ends.
    while (!CollectionUtils.isEmpty(pendingDownloadPageModels)) {
      final WebDownloadPage model = pendingDownloadPageModels.poll();
      WebDownloadUtil.getUIThreadHandler().post(new Runnable() {

        @Override
        public void run() {
          performDownloadPage(model);
        }
      });
    }
  }

  private void performDownloadPage(WebDownloadPage page) {
    // The pool returns false when no downloader of the page's type is available.
    boolean ret = downloaderPool.pickDownloaderStartDownload(page.pageUrl, WebDownloadType.getTypeByName(page.type),
                                                             this);
    if (ret) {
      // A page is tracked, with a fresh error log, only once a downloader has accepted it.
      downloadingPages.add(page);
      downloadingPageErrorMsgs.put(page, new StringBuilder());
    } else {
      pendingDownloadPageModels.offer(page);
    }
  }

  public void stopDownload(WebDownloadPage page) {
    // Before the proxy is ready nothing happens, so a queued page stays in the queue.
    if (!proxyServerStarted || !proxyHttpHostSet) {
      return;
    }
    downloadingPageErrorMsgs.remove(page);
    if (pendingDownloadPageModels.contains(page)) {
      pendingDownloadPageModels.remove(page);
    } else {
      // A page that is not queued is looked up in the pool by URL. Only when a downloader holding
      // it is stopped does the page leave the downloading list and the queue fill the freed slot.
      boolean ret = downloaderPool.releaseDownloader(page.pageUrl, WebDownloadType.getTypeByName(page.type));
      if (ret) {
        downloadingPages.remove(page);
        performDownloadPage();
      }
    }
  }

  public void onDownloadTimeOut(WebDownloadPage pageModel) {
    // Logs the timeout with the errors gathered so far, before stopDownload discards that log.
    StringBuilder builder = downloadingPageErrorMsgs.get(pageModel);
    if (builder != null) {
      WebDownloadLogHelper.logDownloadTimeout(context, pageModel.pageUrl, builder.toString());
    }
    stopDownload(pageModel);
  }

  public long getPageSize(WebDownloadPage page) throws RemoteException {
    // Stays 0 for a null page, an empty URL or a page with no storage path.
    long fileSize = 0;
    if (page != null && !TextUtils.isEmpty(page.pageUrl)) {
      String path = webDownloadCacheManager.getPageStorageFilePath(page.pageUrl);
      if (path != null) {
        fileSize = FileUtil.getFileSize(path);
      }
    }
    return fileSize;
  }

  public void setDownloadListener(IWebDownloadListenerInterface listener) {
    this.listener = listener;
  }

  private WebDownloadPage getDownloadingPage(String pageUrl) {
    // Searches in order and returns the first page whose URL is an exact match.
    for (WebDownloadPage model : downloadingPages) {
      if (model.pageUrl.equals(pageUrl)) {
        return model;
      }
    }
    return null;
  }

  @Override
  protected HttpHost getHttpHost() {
    return ProxySettings.getDownloadHost();
  }

  @Override
  protected void markHttpHostUsed() {
    ProxySettings.markCurrentDownloadHostUsed();
  }

  @Override
  public void onProxyServerStartSuccess() {
    super.onProxyServerStartSuccess();
    // Proxy readiness has two steps: once the server has started, the HTTP host is set, and
    // success there drains the queue.
    setProxyHttpHost();
  }

  @Override
  public void onProxyHttpHostSetSuccess() {
    super.onProxyHttpHostSetSuccess();
    performDownloadPage();
  }

  @Override
  public void onProxyServerStartFailed() {
    super.onProxyServerStartFailed();
    // Queued pages stay queued; the failure only reaches the logs and the listener.
    onProxyStartError("start proxy server error");
  }

  @Override
  public void onProxyHttpHostSetFailed() {
    super.onProxyHttpHostSetFailed();
    onProxyStartError("set http host error");
  }

  @Override
  public boolean useCacheInProxy() {
    return false;
  }

  @Override
  public boolean blockRequestInMobileNetwork() {
    return false;
  }

  @Override
  public boolean cacheResponse() {
    return true;
  }

  /**
   * Adds the failure to every downloading page's log, then tells the listener once with a null
   * page, since the failure belongs to no single page.
   */
  private void onProxyStartError(String description) {
    Iterator<Entry<WebDownloadPage, StringBuilder>> iterator = downloadingPageErrorMsgs.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<WebDownloadPage, StringBuilder> entry = iterator.next();
      StringBuilder builder = entry.getValue();
      if (builder != null) {
        builder.append("{[start proxy error description:").append(description).append("]};");
      }
    }
    if (listener != null) {
      try {
        listener.onDownloadError(null, ErrorType.ERROR_START_PROXY.toString(), description);
      } catch (RemoteException e) {
        // A RemoteException from the listener is printed and swallowed, so the callback goes on as
        // normal.
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onProxyCacheError(String pageUrl, ErrorType errorType, String description) {
    super.onProxyCacheError(pageUrl, errorType, description);
    // Errors for a URL that matches no downloading page go only to the superclass.
    WebDownloadPage page = getDownloadingPage(pageUrl);
    if (page != null) {
      StringBuilder builder = downloadingPageErrorMsgs.get(page);
      if (builder != null) {
        builder.append("{[proxy error pageUrl:").append(pageUrl).append("], [errorType:").append(errorType.name())
            .append("],[description:").append(description).append("]};");
      }
      if (listener != null) {
        try {
          listener.onDownloadError(page, errorType.toString(), description);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  @Override
  public void onDownloadStart(String pageUrl) {
    // Callbacks for a URL that matches no downloading page are ignored.
    WebDownloadPage page = getDownloadingPage(pageUrl);
    if (page != null && listener != null) {
      try {
        listener.onDownloadStart(page);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onResourceDownload(String pageUrl, String resourcePath) {
    WebDownloadPage page = getDownloadingPage(pageUrl);
    if (page != null && listener != null) {
      try {
        listener.onResourceDownload(page, resourcePath);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onMediaSrcFound(String pageUrl, List<String> mediaSrcs, List<String> resourceFileNames, List<String> extras) {
    WebDownloadPage page = getDownloadingPage(pageUrl);
    // Finding the media ends this page's download: the listener is told, the log is written, then
    // stopDownload frees the downloader for the next queued page.
    if (page != null) {
      if (listener != null) {
        try {
          listener.onMediaSrcFound(page, mediaSrcs, resourceFileNames, extras);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      StringBuilder builder = downloadingPageErrorMsgs.get(page);
      if (builder != null) {
        WebDownloadLogHelper.logPageMediaSrcFound(context, pageUrl, mediaSrcs, builder.toString());
      }
      Log.d("webdownload-download", "WebDownloadManager onMediaSrcFound current download size: " + downloadingPages.size());
      stopDownload(page);
    }
  }

  @Override
  public void onDownloadFinish(String pageUrl) {
    WebDownloadPage page = getDownloadingPage(pageUrl);
    if (page != null && listener != null) {
      try {
        listener.onDownloadFinish(page);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onDownloadError(String pageUrl, ErrorType errorType, String description) {
    WebDownloadPage page = getDownloadingPage(pageUrl);
    if (page != null) {
      StringBuilder builder = downloadingPageErrorMsgs.get(page);
      if (builder != null) {
        // Unlike proxy entries, download-error entries end with a newline.
        builder.append("{[download error pageurl:").append(pageUrl).append("], [errorType:").append(errorType.name())
            .append("],[description:").append(description).append("]};\n");
      }
      if (listener != null) {
        try {
          listener.onDownloadError(page, errorType.toString(), description);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

}
