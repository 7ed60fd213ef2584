/*
 * Wraps a ContentResolver to insert, read, update and delete rows in three provider tables: pages
 * keyed by url, resources tied to a page through page_id, and download strategies keyed by
 * identity and version. A page row's downloading column separates finished pages (0) from pages
 * still in progress (1), and most page lookups filter on it. Most methods check their inputs
 * first, swallow SQLiteException and report failure as false, -1 or null; every query closes its
 * cursor in a finally block and wraps the current row in a PageColumns, ResourceColumns or
 * StrategyColumn. Page deletion removes the page's resources before the page rows.
 */
package com.brarofen.p4.webdownload.cache;

import static com.brarofen.p4.webdownload.util.WebDownloadUtil.getSelection;
import static com.brarofen.p4.webdownload.util.WebDownloadUtil.getSelectionAnd;
import static com.brarofen.p4.webdownload.util.WebDownloadUtil.getSelectionIn;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.UrlExtractor;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.PageColumns;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.ResourceColumns;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.StrategyColumn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Supply API for quickly access web download sqlite database.</br>
 */
class WebDownloadProviderHelper {
  
  /**
   * Taken from the Context once; every insert, query, update and delete below goes through this
   * resolver.
   */
  private final ContentResolver resolver;
  
  WebDownloadProviderHelper(Context context) {
    resolver = context.getContentResolver();
  }

  boolean addDownloadPage(String url, String strategyIdentity, String strategyVersion, String dir,
      WebDownloadType type) {
    // strategyIdentity may be empty, but url, dir and strategyVersion must all be non-empty or
    // nothing is inserted.
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir) || TextUtils.isEmpty(strategyVersion)) {
      return false;
    }
    try {
      long current = System.currentTimeMillis();
      // Milliseconds become whole seconds before they are stored, e.g. 1700000000123 ms becomes
      // 1700000000.
      int last_update_time = (int) (current / 1000);
      ContentValues values = PageColumns.generateContentValues(url, strategyIdentity, strategyVersion, dir,
          true, type, null, last_update_time);
      // Success means the provider returned a row URI; a null URI or a SQLiteException both give
      // false.
      return resolver.insert(PageColumns.CONTENT_URI, values) != null;
    } catch (SQLiteException e) {}
    return false;
  }

  /**
   * Add strategy manually to database
   * @return new strategy id, if add failed return -1
   */
  long addDynamicStrategy(String identity, String fileName, String version) {
    if (TextUtils.isEmpty(identity) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(version)) {
      return -1L;
    }
    try {
      ContentValues values = StrategyColumn.generateContentValues(identity, fileName, version);
      Uri insertUri = resolver.insert(StrategyColumn.CONTENT_URI, values);
      if (insertUri != null) {
        // The new id is parsed from the last segment of the returned row URI, so a URI ending in
        // /7 yields 7; a non-numeric segment raises NumberFormatException and falls through to -1.
        return Long.valueOf(insertUri.getLastPathSegment());
      }
    } catch (SQLiteException e) {
    } catch (NumberFormatException e) {
    }
    return -1L;
  }
  
  boolean addDownloadResource(
      String url,
      long pageId,
      String fileName,
      String futureListenerName,
      int strategyIndex,
      Boolean isMedia,
      int mediaIndex,
      String extra) {
    // Only positive page ids are accepted, so a resource cannot be attached to page 0 or to a
    // negative id.
    if (TextUtils.isEmpty(url) || pageId <= 0) {
      return false;
    }
    try {
      ContentValues values = ResourceColumns.generateContentValues(url, pageId, fileName,
          futureListenerName, strategyIndex, isMedia, mediaIndex, extra);
      return resolver.insert(ResourceColumns.CONTENT_URI, values) != null;
    } catch (SQLiteException e) {}
    return false;
  }
  
  boolean updateDownloadedPage(PageColumns pageColumns) {
    // Only negative ids are rejected here; the row to update is addressed by appending the id to
    // the page content URI.
    if (pageColumns == null || pageColumns.id < 0) {
      return false;
    }
    Uri updateUri = ContentUris.withAppendedId(PageColumns.CONTENT_URI, pageColumns.id);
    try {
      ContentValues values = PageColumns.generateContentValues(pageColumns);
      return resolver.update(updateUri, values, null, null) > 0;
    } catch (SQLiteException e) {}
    return false;
  }
  
  boolean updateDownloadedResource(String url, long pageId, ContentValues values) {
    // url and pageId are only checked for presence and range; the row actually updated is chosen
    // by the _id entry inside values.
    if (TextUtils.isEmpty(url) || values == null || pageId <= 0
        || !values.containsKey("_id")) {
      return false;
    }
    long resourceId = values.getAsLong("_id");
    Uri resourceUri = ContentUris.withAppendedId(ResourceColumns.CONTENT_URI, resourceId);
    try {
      return resolver.update(resourceUri, values, null, null) > 0;
    } catch (SQLiteException e) {}
    return false;
  }
  
  boolean updateDynamicStrategy(String identity, ContentValues values) {
    // The strategy row is located by the _id held in values, not by identity, which is only
    // checked for being non-empty.
    if (TextUtils.isEmpty(identity) || !values.containsKey("_id")) {
      return false;
    }
    long strategyId = values.getAsLong("_id");
    Uri strategyUri = ContentUris.withAppendedId(StrategyColumn.CONTENT_URI, strategyId);
    try {
      return resolver.update(strategyUri, values, null, null) > 0;
    } catch (SQLiteException e) {}
    return false;
  }
  
  boolean isPageDownloaded(String url) {
    // True only for a page whose downloading column is 0; a page still in progress counts as not
    // downloaded.
    return getDownloadedPage(url) != null;
  }
  
  public PageColumns getDownloadedPage(String url) {
    return getPageInDatabase(url, true);
  }
  
  PageColumns getPageColumns(String url) {
    return getPageInDatabase(url, null);
  }
  
  /**
   * @param downloaded select completed pages or (downloaded == false) select downloading pages or
   *        (downloaded == null) select both;
   */
  private PageColumns getPageInDatabase(String url, Boolean downloaded) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    String selection;
    String[] selectionArgs;
    // A null flag filters on url alone; true adds downloading=0 (finished) and false adds
    // downloading=1 (in progress).
    if (downloaded == null) {
      selection = getSelection("url");
      selectionArgs = new String[] {url};
    } else if (downloaded) {
      selection = getSelectionAnd("url", "downloading");
      selectionArgs = new String[] {url, String.valueOf(0)};
    } else {
      selection = getSelectionAnd("url", "downloading");
      selectionArgs = new String[] {url, String.valueOf(1)};
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(PageColumns.CONTENT_URI, PageColumns.DEFAULT_SELECTIONS, selection,
          selectionArgs, null);
      // Only the first matching row is returned; if several rows share the url, which one comes
      // first depends on the provider's default order.
      if (cursor != null && cursor.moveToFirst()) {
        return new PageColumns(cursor);
      }
    } catch (SQLiteException e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }
  
  /**
   * @return All downloaded pages from database
   */
  List<PageColumns> getAllDownloadedPages(WebDownloadType type) {
    // The list starts empty, so no matches give an empty list while a SQLiteException gives null;
    // type is dereferenced to build the selection, so it must not be null.
    List<PageColumns> pages = new ArrayList<PageColumns>();
    Cursor cursor = null;
    try {
      cursor = resolver.query(PageColumns.CONTENT_URI, PageColumns.DEFAULT_SELECTIONS,
          getSelectionAnd("downloading", "type"), new String[] {
            String.valueOf(0), String.valueOf(type.getTypeIndex())
          }, null);
      if (cursor != null && cursor.moveToFirst()) {
        // Each step wraps the current row before advancing, collecting every finished page of the
        // given type.
        while (!cursor.isAfterLast()) {
          pages.add(new PageColumns(cursor));
          cursor.moveToNext();
        }
      } else {
        return pages;
      }
    } catch (SQLiteException e) {
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return pages;
  }
  
  StrategyColumn getPageLatestDownloadStrategy(String identity, String version) {
    if (TextUtils.isEmpty(identity)) {
      return null;
    }
    Cursor cursor = null;
    // The prefix keeps the version up to and including its first dot, so "2.3.1" becomes "2." and
    // the LIKE pattern "2.%" matches any stored version starting with "2."; a version without a
    // dot gives an empty prefix and the pattern "%" matches every version of the identity.
    String versionPrefix = version.substring(0, version.indexOf('.') + 1);
    String selection =
        String.format("%s=? and %s like ?", "identity", "version");
    try {
      cursor = resolver.query(StrategyColumn.CONTENT_URI, StrategyColumn.DEFAULT_SELECTIONS,
          selection, new String[] {
            identity, versionPrefix + "%"
          }, null);
      // The first matching strategy row is returned without any explicit sort order.
      if (cursor != null && cursor.moveToFirst()) {
        return new StrategyColumn(cursor);
      }
    } catch (SQLiteException e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Query the downloaded resource in database with the exactly url in the same pageId.
   */
  ResourceColumns getDownloadedResource(long pageId, String url) {
    // Matches on both page_id and the exact url; page id 0 is accepted here.
    if (TextUtils.isEmpty(url) || pageId < 0) {
      return null;
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ResourceColumns.CONTENT_URI, ResourceColumns.DEFAULT_SELECTIONS,
          getSelectionAnd("page_id", "url"), new String[] {
              String.valueOf(pageId), url}, null);
      if (cursor != null && cursor.moveToFirst()) {
        return new ResourceColumns(cursor);
      }
    } catch (SQLiteException e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Query smiliar downloaded resource with the url in the same pageId firstly.
   * If there is no similar resource with the url in same pageId, then query the exactly url in other pages.
   */
  ResourceColumns getSimilarDownloadedResource(long pageId, String url) {
    if (TextUtils.isEmpty(url) || pageId < 0) {
      return null;
    }
    // The same-page search tolerates different query values, and only when it finds nothing does
    // the exact-url search across all pages run.
    ResourceColumns resourceColumns = getSimilarDownloadResourceInSamePage(pageId, url);
    if (resourceColumns == null) {
      resourceColumns = getSameUrlDownloadResourceInOtherPage(url);
    }
    return resourceColumns;
  }

  /**
   * Query the similar downloaded resource in database in the same pageId.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private ResourceColumns getSimilarDownloadResourceInSamePage(long pageId, String url) {
    // Only urls with a query string take part; without '?' there is nothing to compare loosely and
    // the lookup ends at once.
    final int index = url.indexOf('?');
    if (index < 0) {
      return null;
    }
    String selection = "page_id = ? and url like ?";
    String[] selectionArgs = new String[] {String.valueOf(pageId), url.substring(0, index + 1) + "%"};
    Uri u = Uri.parse(url);
    Set<String> queries = UrlExtractor.getQueryParameterNames(u);
    // With no parameter names, no candidate could be judged similar, so the query is skipped.
    if (CollectionUtils.isEmpty(queries)) {
      return null;
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ResourceColumns.CONTENT_URI, ResourceColumns.DEFAULT_SELECTIONS,
          selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        while (!cursor.isAfterLast()) {
          String tempUrl = cursor.getString(cursor.getColumnIndex("url"));
          Uri tempUri = Uri.parse(tempUrl);
          // LIKE reads '%' and '_' in the prefix as wildcards, so the prefix is compared again here.
          boolean contains = tempUrl.startsWith(url.substring(0, index + 1));
          for (String paramater : queries) {
            if (tempUri.getQueryParameter(paramater) == null) {
              contains = false;
              break;
            }
          }
          if (contains) {
            // The first candidate that passes in cursor order is returned, so later matches are
            // never seen.
            return new ResourceColumns(cursor);
          }
          cursor.moveToNext();
        }
      }
    } catch (SQLiteException e) {
    } catch (UnsupportedOperationException e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Query the resource with the exactly url in other pages.
   */
  private ResourceColumns getSameUrlDownloadResourceInOtherPage(String url) {
    Cursor cursor = null;
    try {
      // Searches every page, the current one included; the sort string orders by ascending _id and
      // LIMIT keeps only the oldest matching row.
      cursor = resolver.query(ResourceColumns.CONTENT_URI, ResourceColumns.DEFAULT_SELECTIONS, getSelection("url"),
          new String[] {url}, "_id asc LIMIT 1 OFFSET 0 ");
      if (cursor != null && cursor.moveToFirst()) {
        return new ResourceColumns(cursor);
      }
    } catch (SQLiteException e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  ResourceColumns getDownloadedResource(long pageId, int strategyIndex) {
    // The strategy index is matched against the regulation_index column of the given page.
    if (strategyIndex < 0 || pageId < 0) {
      return null;
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ResourceColumns.CONTENT_URI, ResourceColumns.DEFAULT_SELECTIONS, getSelectionAnd(
          "page_id", "regulation_index"), new String[] {
          String.valueOf(pageId), String.valueOf(strategyIndex)}, null);
      if (cursor != null && cursor.moveToFirst()) {
        return new ResourceColumns(cursor);
      }
    } catch (SQLiteException e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }
  
  boolean isUrlInPage(String url, String pageUrl) {
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageUrl)) {
      return false;
    }
    // The page is found in any download state, then the url must match a resource of that page
    // exactly.
    PageColumns pageColumns = getPageColumns(pageUrl);
    return (pageColumns != null && getDownloadedResource(pageColumns.id, url) != null);
  }
  
  List<ResourceColumns> getPageAllResources(long pageId) {
    if (pageId < 0) {
      return null;
    }
    
    Cursor cursor = null;
    try {
      // Unlike getAllDownloadedPages, both no rows and a SQLiteException return null rather than
      // an empty list, so callers must check for null.
      cursor = resolver.query(ResourceColumns.CONTENT_URI, ResourceColumns.DEFAULT_SELECTIONS, getSelectionAnd(
          "page_id"), new String[] {String.valueOf(pageId)}, null);
      if (cursor != null && cursor.moveToFirst()) {
        List<ResourceColumns> resources = new ArrayList<ResourceColumns>();
        while (!cursor.isAfterLast()) {
          resources.add(new ResourceColumns(cursor));
          cursor.moveToNext();
        }
        return resources;
      }
    } catch (SQLiteException e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }
  
  /**
   * @return Get all media resoruces from database
   */
  List<ResourceColumns> getAllMediaResources() {
    Cursor cursor = null;
    try {
      // Selects media resources of every page by matching is_media to 1; no rows give null.
      cursor = resolver.query(ResourceColumns.CONTENT_URI, ResourceColumns.DEFAULT_SELECTIONS, 
          getSelectionAnd("is_media"), new String[] {String.valueOf(1)}, null);
      if (cursor != null && cursor.moveToFirst()) {
        List<ResourceColumns> resources = new ArrayList<ResourceColumns>();
        while (!cursor.isAfterLast()) {
          resources.add(new ResourceColumns(cursor));
          cursor.moveToNext();
        }
        return resources;
      }
    } catch (SQLiteException e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }
  
  List<ResourceColumns> getPageMediaResource(long pageId) {
    Cursor cursor = null;
    try {
      // Rows come back sorted by media_index ascending; pageId is not range-checked here, so a
      // negative id simply matches nothing.
      cursor = resolver.query(ResourceColumns.CONTENT_URI, ResourceColumns.DEFAULT_SELECTIONS,
          getSelectionAnd("page_id", "is_media"), new String[] {
              String.valueOf(pageId), String.valueOf(1)}, "media_index");
      if (cursor != null && cursor.moveToFirst()) {
        List<ResourceColumns> resources = new ArrayList<ResourceColumns>();
        while (!cursor.isAfterLast()) {
          resources.add(new ResourceColumns(cursor));
          cursor.moveToNext();
        }
        return resources;
      }
    } catch (SQLiteException e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }
  
  boolean deleteDownloadedPage(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    // The page is looked up in any download state, so in-progress pages are deleted too.
    PageColumns pageColumns = getPageColumns(url);
    if (pageColumns != null) {
      // Resources are removed by the page id before the page rows are removed by url; only the
      // page deletion decides the result, and exceptions from either call are not caught here.
      resolver.delete(ResourceColumns.CONTENT_URI, getSelection("page_id"),
          new String[] {String.valueOf(pageColumns.id)});
      return resolver.delete(PageColumns.CONTENT_URI, getSelection("url"),
          new String[] {url}) > 0;
    }
    return false;
  }
  
  boolean deleteDownloadedPages(List<PageColumns> pages) {
    ArrayList<String> urls = new ArrayList<String>();
    ArrayList<String> ids = new ArrayList<String>();
    // Entries that are null or have no url are removed from the caller's list in place, so the
    // list passed in is changed.
    Iterator<PageColumns> iterator = pages.iterator();
    while (iterator.hasNext()) {
      PageColumns page = iterator.next();
      if (page == null || TextUtils.isEmpty(page.url)) {
        iterator.remove();
      } else {
        urls.add(page.url);
        ids.add(String.valueOf(page.id));
      }
    }
    // Any count of zero or more counts as success, so an empty match still returns true; because
    // of the short-circuit, pages are deleted only after the resource deletion returns.
    return resolver.delete(ResourceColumns.CONTENT_URI, getSelectionIn("page_id", ids), null) >= 0
        && resolver.delete(PageColumns.CONTENT_URI, getSelectionIn("url", urls), null) >= 0;
  }

  boolean deleteDynamicStrategy(StrategyColumn strategyColumn) {
    if (strategyColumn != null) {
      // The row is matched by the strategy's id alone; a null argument returns false without
      // touching the database.
      return resolver.delete(StrategyColumn.CONTENT_URI, getSelection("_id"),
          new String[] { String.valueOf(strategyColumn .id)}) > 0;
    }
    return false;
  }

}
