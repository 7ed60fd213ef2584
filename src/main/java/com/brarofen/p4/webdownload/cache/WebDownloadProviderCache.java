package com.brarofen.p4.webdownload.cache;

import android.content.Context;

import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.PageColumns;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.ResourceColumns;
import com.brarofen.p4.webdownload.strategy.DynamicStrategy;
import com.brarofen.p4.webdownload.strategy.DynamicStrategyManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 下载内容提供者的缓存封装.
 */
public class WebDownloadProviderCache {

  /** 缓存当前 Page 的最大数目. */
  private static final int MAX_CACHE_PAGE_SIZE = 5;

  /** 待缓存页的FIFO队列. */
  private Queue<PageColumns> cachedPageColumnsQueue = new LinkedBlockingQueue<WebDownloadDatabaseHelper.PageColumns>(
      MAX_CACHE_PAGE_SIZE);

  /** The context. */
  private Context context;

  /** The helper. */
  private WebDownloadProviderHelper helper;

  /**
   * 构造函数.
   *
   * @param context the context
   * @param helper the helper
   */
  WebDownloadProviderCache(Context context, WebDownloadProviderHelper helper) {
    this.context = context;
    this.helper = helper;
  }

  /**
   * 缓存当前 pageUrl 对应的信息,包括下载项以及下载策略.
   *
   * @param pageUrl the page url
   */
  private synchronized void cachePage(String pageUrl) {
    // Only a miss reads the database; a cached page is never refreshed, so later database changes
    // to its resources or strategy stay invisible while it remains queued.
    PageColumns pageColumns = getPageColumnsInCache(pageUrl);
    if (pageColumns == null) {
      pageColumns = helper.getPageColumns(pageUrl);
      // A page missing from the database is not cached, so every lookup for an unknown url queries
      // the database again.
      if (pageColumns != null) {
        // Cache resources.
        pageColumns.resourceColumnsList =
            helper.getPageAllResources(pageColumns.id);

        // Cache latest download strategy.
        pageColumns.strategyColumn =
            helper.getPageLatestDownloadStrategy(pageColumns.strategyIdentity,
                pageColumns.strategyVersion);

        // Cache dynamic strategy, check local update of the data.
        try {
          // If reading the dynamic strategy fails, the page is still cached with dynamicStrategy
          // left as it was, and getPageDynamicStrategy reads it again when asked for.
          pageColumns.dynamicStrategy =
              DynamicStrategyManager.getPageDynamicStrategyAndCheckLocalUpdate(
                  context, pageColumns, pageColumns.strategyColumn);
        } catch (IOException e) {

        } catch (URISyntaxException e) {

        }

        // Cache latest page columns.
        if (cachedPageColumnsQueue.size() >= MAX_CACHE_PAGE_SIZE) {
          // The queue is bounded at MAX_CACHE_PAGE_SIZE, so offer() would silently return false
          // when full; dropping the head first keeps the newest page and evicts the oldest (FIFO,
          // not LRU: a cache hit does not move a page to the tail).
          cachedPageColumnsQueue.poll();
        }
        cachedPageColumnsQueue.offer(pageColumns);
      }
    }
  }

  /**
   * Drops a deleted page, so that it is read from the database again when asked for.
   */
  synchronized void removePage(String pageUrl) {
    Iterator<PageColumns> iterator = cachedPageColumnsQueue.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().url.equals(pageUrl)) {
        iterator.remove();
      }
    }
  }

  /**
   * Gets the cached page columns.
   *
   * @return the cached page columns
   */
  List<PageColumns> getCachedPageColumns() {

    // Copies into a new list so callers can iterate or modify it without touching the queue; the
    // PageColumns objects themselves are shared, not copied.
    List<PageColumns> pages = new ArrayList<WebDownloadDatabaseHelper.PageColumns>();
    for (PageColumns pageColumns : cachedPageColumnsQueue) {
      pages.add(pageColumns);
    }

    return pages;
  }

  /**
   * 在已缓存中获取与 pageUrl 匹配且非空的 PageColumns 的对象,如果没有则返回 null.
   *
   * @param pageUrl the page url
   * @return the page columns in cache
   */
  private PageColumns getPageColumnsInCache(String pageUrl) {
    PageColumns targetPageColumns = null;

    // Not synchronized: it may run alongside cachePage, which relies on the weakly consistent
    // iterator of LinkedBlockingQueue rather than on locking.
    Iterator<PageColumns> iterator = cachedPageColumnsQueue.iterator();
    while (iterator.hasNext()) {
      PageColumns pageColumns = iterator.next();
      if (pageColumns.url.equals(pageUrl)) {
        targetPageColumns = pageColumns;
        break;
      }
    }

    return targetPageColumns;
  }

  /**
   * Checks if is url in page.
   *
   * @param url the url
   * @param pageUrl the page url
   * @return true, if is url in page
   */
  public boolean isUrlInPage(String url, String pageUrl) {
    boolean result = false;

    // Looking up again after cachePage may still return null if another thread evicted the page in
    // between, or if the page is not in the database.
    cachePage(pageUrl);
    PageColumns pageColumns = getPageColumnsInCache(pageUrl);
    if (pageColumns != null) {
      // Assumes getPageAllResources never returns null for a page that exists; a null list would
      // throw here.
      for (ResourceColumns resourceColumns : pageColumns.resourceColumnsList) {
        if (resourceColumns.url.equals(url)) {
          result = true;
          break;
        }
      }
    }

    return result;
  }

  /**
   * Checks if is page downloaded.
   *
   * @param pageUrl the page url
   * @return true, if is page downloaded
   */
  public boolean isPageDownloaded(String pageUrl) {
    cachePage(pageUrl);
    PageColumns pageColumns = getPageColumnsInCache(pageUrl);
    // True only means a page row exists (and was cached), not that any of its resources finished
    // downloading.
    return pageColumns != null ? true : false;
  }

  /**
   * Gets the page all resources.
   *
   * @param pageUrl the page url
   * @return the page all resources
   */
  public List<ResourceColumns> getPageAllResources(String pageUrl) {
    cachePage(pageUrl);
    PageColumns pageColumns = getPageColumnsInCache(pageUrl);
    // Returns the cached list itself, so changes by the caller alter the cache for every later
    // lookup.
    return pageColumns != null ? pageColumns.resourceColumnsList : null;
  }

  /**
   * Gets the downloaded resource in url.
   *
   * @param pageUrl the page url
   * @param url the url
   * @return the downloaded resource in url
   */
  public ResourceColumns getDownloadedResource(String pageUrl, String url) {
    cachePage(pageUrl);
    PageColumns pageColumns = getPageColumnsInCache(pageUrl);
    if (pageColumns != null) {
      for (ResourceColumns resourceColumns : pageColumns.resourceColumnsList) {
        if (resourceColumns.url.equals(url)) {
          return resourceColumns;
        }
      }
    }
    return null;
  }

  /**
   * Gets the downloaded resource in strategy index.
   *
   * @param pageUrl the page url
   * @param strategyIndex the strategy index
   * @return the downloaded resource in strategy index
   */
  public ResourceColumns getDownloadedResource(String pageUrl, int strategyIndex) {
    cachePage(pageUrl);
    PageColumns pageColumns = getPageColumnsInCache(pageUrl);
    if (pageColumns != null) {
      // Returns the first resource with this strategyIndex; duplicates are shadowed by list order.
      for (ResourceColumns resourceColumns : pageColumns.resourceColumnsList) {
        if (resourceColumns.strategyIndex == strategyIndex) {
          return resourceColumns;
        }
      }
    }
    return null;
  }

  /**
   * Gets the page dynamic strategy.
   *
   * @param pageUrl the page url
   * @return the page dynamic strategy
   * @throws IOException Signals that an I/O exception has occurred.
   * @throws URISyntaxException the uRI syntax exception
   */
  public DynamicStrategy getPageDynamicStrategy(String pageUrl) throws IOException,
      URISyntaxException {
    // cachePage swallows strategy load errors, so a cached page without a dynamic strategy is read
    // again here and any error is thrown to the caller; a null result means a missing page or none.
    cachePage(pageUrl);
    DynamicStrategy targetDynamicStrategy = null;

    Iterator<PageColumns> iterator = cachedPageColumnsQueue.iterator();
    while (iterator.hasNext()) {
      PageColumns pageColumns = iterator.next();
      if (pageColumns.url.equals(pageUrl)) {
        if (pageColumns.dynamicStrategy == null) {
          pageColumns.dynamicStrategy =
              DynamicStrategyManager.getPageDynamicStrategyAndCheckLocalUpdate(
                  context, pageColumns, pageColumns.strategyColumn);
        }
        targetDynamicStrategy = pageColumns.dynamicStrategy;
        break;
      }
    }

    return targetDynamicStrategy;
  }
}
