/*
 * Music consumption mode for live playback through the proxy: it neither caches nor blocks mobile
 * traffic, but learns which URLs belong to each consumption page. startConsumption follows
 * redirects and downloads a page strategy once per host and port. Only after that does it add the
 * page and switch the proxy host on. getUrlsPageUrl records each URL requested from a listed page,
 * so later requests made from those URLs map back to the same page. The strategy cache and
 * per-page URL lists are shared with proxy threads and guarded by the instance lock.
 */
package com.brarofen.p4.webdownload.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper;
import com.brarofen.p4.webdownload.strategy.DynamicStrategy;
import com.brarofen.p4.webdownload.strategy.DynamicStrategyManager;
import com.brarofen.p4.webdownload.util.HttpUtils;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jboss.netty.handler.codec.http.HttpRequest;
import org.littleshoot.proxy.ProxyUtils;

public class WebConsumptionManagerMusicOnline extends WebConsumptionManager implements SwitchableManagerInterface{

  /**
   * Strategy records keyed by host and port, filled by startConsumption and not removed in this
   * class, so later pages on a known host reuse the same strategy.
   */
  private HashMap<String, WebDownloadDatabaseHelper.StrategyColumn> strategyMap = new HashMap<String, WebDownloadDatabaseHelper.StrategyColumn>();
  /**
   * URLs seen for each consumption page. Entries are created and dropped along with their page,
   * and onSwitchOff empties the whole map.
   */
  private HashMap<String, List<String>> pageItemUrls = new HashMap<String, List<String>>();

  protected WebConsumptionManagerMusicOnline(Context context) {
    super(context);
  }

  @Override
  public void addConsumptionPage(String url) {
    // Each added page starts with an empty item list, replacing any list it already had.
    super.addConsumptionPage(url);
    synchronized (this) {
      pageItemUrls.put(url, new ArrayList<String>());
    }
  }

  @Override
  public void removeConsumptionPage(String url) {
    super.removeConsumptionPage(url);
    synchronized (this) {
      pageItemUrls.remove(url);
    }
  }

  @Override
  public void removeAllConsumptionPages() {
    super.removeAllConsumptionPages();
    synchronized (this) {
      pageItemUrls.clear();
    }
  }

  @Override
  public String getUrlsPageUrl(String url, HttpRequest httpRequest) {
    List<String> offlinePages;
    HashMap<String, List<String>> pageItemUrls;
    synchronized (this) {
      offlinePages = new ArrayList<String>(this.consumptionPages);
      // The map copy is shallow, so item lists are still the stored ones and the add below changes
      // them.
      pageItemUrls = new HashMap<String, List<String>>(this.pageItemUrls);
    }
    if (offlinePages.contains(url)) {
      return url;
    }

    String pageUrl = Uri.decode(WebDownloadUtil.getPageUrlFromRequest(httpRequest));
    if (offlinePages.contains(pageUrl)) {
      List<String> itemUrls = pageItemUrls.get(pageUrl);
      // A fresh list created here is stored in the live map, so the added URL is kept for pages
      // with no entry.
      if (itemUrls == null) {
        itemUrls = new ArrayList<String>();
        synchronized (this) {
          this.pageItemUrls.put(pageUrl, itemUrls);
        }
      }
      itemUrls.add(url);
      return pageUrl;
    }

    // With no pages listed there is nothing to map to, so null is returned even when the request
    // named a page.
    if (CollectionUtils.isEmpty(offlinePages)) {
      return null;
    } else {
      for (String offlinePage : offlinePages) {
        List<String> itemUrls = pageItemUrls.get(offlinePage);
        // Pages without recorded items are skipped so later pages can still match.
        if (CollectionUtils.isEmpty(itemUrls)) {
          continue;
        } else {
          if (itemUrls.contains(pageUrl)) {
            return offlinePage;
          }
        }
      }
    }
    // No listed page claims the URL, so the decoded name from the request is returned, and it need
    // not be a consumption page.
    return pageUrl;
  }

  @Override
  public DynamicStrategy getPageDynamicStrategy(final WebDownloadDatabaseHelper.PageColumns page, String url) {
    String hostAndPort = ProxyUtils.parseHostAndPort(url);
    synchronized (this) {
      WebDownloadDatabaseHelper.StrategyColumn strategyColumn = strategyMap.get(hostAndPort);
      if (strategyColumn == null) {
        return super.getPageDynamicStrategy(page, url);
      } else {
        return DynamicStrategyManager.generateDynamicStrategy(strategyColumn.identity, strategyColumn.version);
      }
    }
  }

  @Override
  public void startConsumption(final String url, final StartConsumptionCallback callback) {
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        String realUrl = null;
        try {
          // Any failure while following redirects counts as an empty result and is reported as a
          // failure.
          realUrl = HttpUtils.fetchRedirectUrl(url, true);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (TextUtils.isEmpty(realUrl)) {
          if (callback != null) {
            callback.onConsumptionFailed("startOffline getRealUrl empty");
          }
        } else {
          String host = ProxyUtils.parseHostAndPort(realUrl);
          boolean knownHost;
          synchronized (WebConsumptionManagerMusicOnline.this) {
            knownHost = strategyMap.containsKey(host);
          }
          // A known host skips the strategy download and does not record the original URL as an
          // item.
          if (knownHost) {
            addConsumptionPage(realUrl);
            setProxyHttpHost();
            if (callback != null) {
              callback.onConsumptionSuccess(realUrl);
            }
          } else {
            // Blocks the pool thread until the strategy arrives; a null result fails the start and
            // leaves the page list unchanged.
            WebDownloadDatabaseHelper.StrategyColumn strategyColumn = DynamicStrategyManager.downloadPageDynamicStrategySynchronized(context, realUrl);
            if (strategyColumn == null) {
              if (callback != null) {
                callback.onConsumptionFailed("startOffline get strategy null");
              }
            } else {
              synchronized (WebConsumptionManagerMusicOnline.this) {
                strategyMap.put(host, strategyColumn);
              }
              // The page is added before its item list is read because addConsumptionPage creates
              // that list. The requested URL is then stored as an item, so requests naming it map
              // to the redirected page.
              addConsumptionPage(realUrl);
              List<String> offlineUrls;
              synchronized (WebConsumptionManagerMusicOnline.this) {
                offlineUrls = pageItemUrls.get(realUrl);
              }
              if (offlineUrls != null) {
                offlineUrls.add(url);
              }
              setProxyHttpHost();
              if (callback != null) {
                callback.onConsumptionSuccess(realUrl);
              }
            }
          }
        }
      }
    });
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
    return false;
  }

  @Override
  public void onSwitchOn() {

  }

  @Override
  public void onSwitchOff() {
    // Only item lists are cleared. Consumption pages and cached strategies stay, and listed pages
    // get a fresh list only when re-added or first requested from.
    synchronized (this) {
      pageItemUrls.clear();
    }
  }

}
