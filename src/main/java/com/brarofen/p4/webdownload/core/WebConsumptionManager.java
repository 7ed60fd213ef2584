/*
 * Tracks the pages being consumed through the local proxy and maps each proxied request to the
 * page it belongs to, looking its resources up in the download cache. Callers first call
 * startProxy, which runs the server start on a private handler thread and reports back through the
 * stored listener. startConsumption then sets the page list and switches the proxy host on, and
 * stopConsumption switches it off. Proxy threads read the page list while callers edit it, so
 * every access holds the instance lock and readers work on a copy. Proxy failures and cache errors
 * are kept as a short log of recent messages.
 */
package com.brarofen.p4.webdownload.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper;
import com.brarofen.p4.webdownload.strategy.DynamicStrategy;
import com.brarofen.p4.webdownload.strategy.DynamicStrategyManager;
import com.brarofen.p4.webdownload.util.NetworkUtils;
import com.brarofen.p4.webdownload.util.ProxySettings;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpHost;
import org.jboss.netty.handler.codec.http.HttpRequest;

public abstract class WebConsumptionManager extends BaseWebManager {

  public interface StartProxyListener {
    public void onProxyServerStartSuccess();
    public void onProxyServerStartFailed(String errorMessage);
    public void onError(String pageUrl, WebDownloadLogHelper.ErrorType errorType, String errorMessage);
  }

  public interface StartConsumptionCallback {
    public void onConsumptionSuccess(String url);
    public void onConsumptionFailed(String message);
  }

  /**
   * Page URLs currently served; guarded by the instance lock because proxy-side lookups copy it
   * while callers change it.
   */
  protected List<String> consumptionPages = new ArrayList<String>();

  private static final int MAX_RECENT_ERROR_SIZE = 10;
  /**
   * Capacity-bounded to MAX_RECENT_ERROR_SIZE; saveErrorMessage drops the oldest entry before
   * adding, so the offer does not hit the bound.
   */
  private Queue<String> recentErrorQueue = new LinkedBlockingQueue<String>(MAX_RECENT_ERROR_SIZE);

  /**
   * Started in the constructor and not stopped here, so each instance keeps one live looper thread
   * for proxy start work.
   */
  private final HandlerThread eventThread = new HandlerThread("web_offline_manager");
  private final Handler eventHandler;

  private StartProxyListener listener;

  protected WebConsumptionManager(Context context) {
    super(context);
    eventThread.start();
    eventHandler = new Handler(eventThread.getLooper());
  }

  /**
   * The listener is stored before posting, so the overridden start callbacks below forward to it;
   * a later call replaces the listener for any start still queued.
   */
  public void startProxy(final StartProxyListener listener) {
    this.listener = listener;
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        startProxyServer();
      }
    });
  }

  public void addConsumptionPage(String pageUrl) {
    synchronized (this) {
      consumptionPages.add(pageUrl);
    }
  }

  public void removeConsumptionPage(String pageUrl) {
    synchronized (this) {
      consumptionPages.remove(pageUrl);
    }
  }

  public void removeAllConsumptionPages() {
    synchronized (this) {
      consumptionPages.clear();
    }
  }

  /**
   * A non-empty URL replaces the whole page list with that one page; an empty or null URL keeps
   * the pages already added. Success is reported at once on the caller's thread with the URL as
   * given, even when it is empty.
   */
  public void startConsumption(String pageUrl, final StartConsumptionCallback callback) {
    if (!TextUtils.isEmpty(pageUrl)) {
      removeAllConsumptionPages();
      addConsumptionPage(pageUrl);
    }
    setProxyHttpHost();
    if (callback != null) {
      callback.onConsumptionSuccess(pageUrl);
    }
  }

  public void stopConsumption() {
    resetProxyHttpHost();
  }

  @Override
  protected HttpHost getHttpHost() {
    return ProxySettings.getOfflineHost();
  }

  @Override
  protected void markHttpHostUsed() {
    ProxySettings.markCurrentOfflineHostUsed();
  }

  /**
   * The page named by the request is tried first. If the request names none, the result is the URL
   * itself when it is a listed page, or, for media player requests only, the first listed page
   * holding a cached copy of the URL. If the named page does not hold the URL, the search falls
   * back to listed pages that hold the named page's own URL. A request whose named page is a
   * resource of a listed page therefore maps to that listed page.
   */
  @Override
  public String getUrlsPageUrl(String url, HttpRequest httpRequest) {
    List<String> offlinePages;
    // Copying under the lock lets the cache and strategy lookups below run without holding it.
    synchronized (this) {
      offlinePages = new ArrayList<String>(this.consumptionPages);
    }

    String pageUrl = Uri.decode(WebDownloadUtil.getPageUrlFromRequest(httpRequest));
    if (TextUtils.isEmpty(pageUrl)) {
      if (offlinePages.contains(url)) {
        pageUrl = url;
      } else if (NetworkUtils.isRequestFromMediaPlayer(httpRequest)) {
        pageUrl = findPageUrlInDownloading(url, null, offlinePages);
      }
    } else {
      String foundUrl = findPageUrlInDownloading(url, pageUrl, offlinePages);
      if (foundUrl == null) {
        pageUrl = findPageUrlInDownloading(pageUrl, null, offlinePages);
      } else {
        pageUrl = foundUrl;
      }
    }
    Log.d("webdownload-offline", "WebOfflineManager getUrlsPageUrl url: " + url + " pageUrl: " + pageUrl);
    return pageUrl;
  }

  /**
   * With matchUrl set, only that page's cache record is searched; otherwise each listed page that
   * has a record is searched, in list order. Returns the first page holding url, or null when none
   * does or no page has a record.
   */
  private String findPageUrlInDownloading(String url, String matchUrl, List<String> offlinePages) {
    String pageUrl = null;

    List<WebDownloadDatabaseHelper.PageColumns> pages = new ArrayList<WebDownloadDatabaseHelper.PageColumns>();
    if (matchUrl != null) {
      WebDownloadDatabaseHelper.PageColumns page = webDownloadCacheManager.getPageColumns(matchUrl);
      if (page != null) {
        pages.add(page);
      }
    } else {
      for (String pageCandidateUrl : offlinePages) {
        WebDownloadDatabaseHelper.PageColumns page = webDownloadCacheManager.getPageColumns(pageCandidateUrl);
        if (page != null) {
          pages.add(page);
        }
      }
    }

    if (CollectionUtils.isEmpty(pages)) {
      return pageUrl;
    }

    for (WebDownloadDatabaseHelper.PageColumns page : pages) {
      // An exact URL miss falls back to the page's strategy. A URL matching rule 2 is looked up as
      // the resource stored for index 2, and a negative index means no rule matched.
      WebDownloadDatabaseHelper.ResourceColumns resource = webDownloadCacheManager.getDownloadedResource(page, url);
      if (resource == null) {
        try {
          // spider url
          DynamicStrategy strategy = DynamicStrategyManager.getPageDynamicStrategy(context, page);
          if (strategy == null) {
            continue;
          }
          int index = strategy.getUrlRuleIndexInStrategy(url);
          Log.d("webdownload-offline", "WebDownloadCacheManager getCachedHttpResponse try strategy, index is: " + index);
          if (index >= 0) {
            resource = webDownloadCacheManager.getDownloadedResource(page, index);
          }
        } catch (MalformedURLException e) {
          Log.e("webdownload-offline", "getCachedHttpResponse exception: ", e);
        } catch (URISyntaxException e) {
          Log.e("webdownload-offline", "getCachedHttpResponse exception: ", e);
        } catch (IOException e) {
          Log.e("webdownload-offline", "getCachedHttpResponse exception: ", e);
        }
      }
      if (resource != null) {
        return page.url;
      }
    }

    return pageUrl;
  }

  @Override
  public void onProxyServerStartSuccess() {
    super.onProxyServerStartSuccess();
    if (listener != null) {
      listener.onProxyServerStartSuccess();
    }
  }

  @Override
  public void onProxyServerStartFailed() {
    super.onProxyServerStartFailed();
    // Saved messages use the {[...]}; shape, so getRecentErrorMessage can concatenate them with no
    // separator and they stay apart.
    saveErrorMessage("{[proxy start server fail]};");
    if (listener != null) {
      listener.onProxyServerStartFailed("{[proxy start server fail]};");
    }
  }

  @Override
  public void onProxyHttpHostSetFailed() {
    super.onProxyHttpHostSetFailed();
    saveErrorMessage("{[http host set fail]};");
  }

  @Override
  public void onProxyCacheError(String pageUrl, WebDownloadLogHelper.ErrorType errorType, String message) {
    super.onProxyCacheError(pageUrl, errorType, message);
    StringBuilder errorMessage = new StringBuilder();
    // For page P, type T and message m this builds {[pageUrl:P][type:T][description:m]};.
    errorMessage.append("{[pageUrl:").append(pageUrl)
            .append("][type:").append(errorType)
            .append("][description:").append(message).append("]};");
    saveErrorMessage(errorMessage.toString());
    if (listener != null) {
      // The page URL is passed to the listener as well as recorded in the saved message.
      listener.onError(pageUrl, errorType, message);
    }
  }

  private void saveErrorMessage(String errorMessage) {
    // With 10 messages stored, the 11th removes the first, so the queue keeps the newest ten.
    if (recentErrorQueue.size() >= MAX_RECENT_ERROR_SIZE) {
      recentErrorQueue.poll();
    }
    recentErrorQueue.offer(errorMessage);
  }

  public boolean isPageDownloaded(String url) {
    // Empty or null URLs are reported as not downloaded without querying the cache.
    return TextUtils.isEmpty(url) ? false : webDownloadCacheManager.isPageDownloaded(url);
  }

  public String getRecentErrorMessage() {
    StringBuilder result = new StringBuilder();
    // Messages come out oldest first, joined with no separator; an empty queue gives an empty
    // string.
    for (String message: recentErrorQueue) {
      result.append(message);
    }
    return result.toString();
  }

}
