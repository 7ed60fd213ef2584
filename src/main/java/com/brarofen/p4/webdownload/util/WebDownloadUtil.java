/*
 * Static helpers for the web download code: a main-thread Handler and thread check, a shared Gson,
 * SQL where-clause builders, JS config stored in one SharedPreferences file, an AsyncTask launcher
 * and queries on WebDownloadCacheManager. checkLocalPages holds the main logic. It compares the
 * download database with a requested page list, collects stale records and deletes them in one
 * batch. It also drops from the requested list every page that already has a usable cached
 * strategy.
 */
package com.brarofen.p4.webdownload.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.base.utils.Preferences;
import com.brarofen.base.utils.SharePrefSubmitor;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper;
import com.brarofen.p4.webdownload.strategy.DynamicStrategy;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jboss.netty.handler.codec.http.HttpRequest;

public class WebDownloadUtil {

  /**
   * Bound to the main looper when the class loads, so anything posted to it runs on the UI thread.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());

  private static Gson gson;

  private WebDownloadUtil() {
  }

  public static boolean isInMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }

  /**
   * Created lazily and reused; the class lock stops two threads from each creating one.
   */
  public static synchronized Gson getGson() {
    if (gson == null) {
      gson = new Gson();
    }
    return gson;
  }

  private static final String CMD_SELECT = "%s=?";
  private static final String AND = " AND ";
  private static final String IN = " IN ";

  /**
   * Builds a placeholder clause for selection args, for example "url" gives "url=?".
   */
  public static String getSelection(String column) {
    return String.format(CMD_SELECT, column);
  }

  /**
   * Joins placeholders with AND, for example ("a","b") gives "a=? AND b=?"; null or no columns
   * gives null.
   */
  public static String getSelectionAnd(String... columns) {
    return getSelection(AND, columns);
  }

  /**
   * Values are written inline as quoted literals, not as placeholders. For example ["it's","x"] on
   * column c gives "c IN ('it''s', 'x')", an empty list gives "c IN ()", and a null element
   * becomes the text 'null'.
   */
  public static String getSelectionIn(String column, List<String> columns) {
    StringBuilder cmd = new StringBuilder();
    cmd.append(column).append(IN).append("(");
    for (int i = 0; i < columns.size(); i++) {
      // 转义单引号, 避免值破坏 SQL 语句
      String value = String.valueOf(columns.get(i)).replace("'", "''");
      cmd.append("'").append(value).append("'");
      if (i != columns.size() - 1) {
        cmd.append(", ");
      }
    }
    cmd.append(")");
    return cmd.toString();
  }

  private static String getSelection(String fun, String... columns) {
    String cmd = null;
    if (columns != null && columns.length > 0) {
      StringBuilder cmdBuilder = new StringBuilder();
      cmdBuilder.append(String.format(CMD_SELECT, columns[0]));
      int len = columns.length;
      for (int i = 1; i < len; i++) {
        cmdBuilder.append(fun).append(String.format(CMD_SELECT, columns[i]));
      }
      cmd = cmdBuilder.toString();
    }
    return cmd;
  }

  /**
   * An empty original returns updateClause unchanged, and an empty update returns the original.
   * Otherwise both are wrapped and joined: "a=1" and "b=2" give "(a=1) AND (b=2)".
   */
  public static String concatenateSqlWhereClause(String originalClause,
      String updateClause) {
    if (!TextUtils.isEmpty(originalClause)) {
      if (TextUtils.isEmpty(updateClause)) {
        updateClause = originalClause;
      } else {
        updateClause = "(" + originalClause + ") AND (" + updateClause
            + ")";
      }
    }
    return updateClause;
  }

  public static String getPageUrlFromRequest(HttpRequest httpRequest) {
    // The page a request belongs to is taken from its Referer header.
    return httpRequest.getHeader("Referer");
  }

  public static Handler getUIThreadHandler() {
    return handler;
  }

  private static final String PREF_WALKMAN_CONFIG = "pref_walkman_config";

  public static final String KEY_JS_CONFIG_CONTENT = "key_js_config_content";

  public static final String KEY_JS_CONFIG_VERSION = "key_js_config_version";

  public static final String WEB_DOWNLOAD_PROCESS_NAME = "com.brarofen.framework.webdownload";

  public static final String WALKMAN_PROCESS_NAME = "com.brarofen.player.walkman";

  public static final String WEB_OFFLINE_PROCESS_NAME = "com.brarofen.playexp.offline";

  /**
   * All JS config accessors lock the class and use the same preferences file, so reads do not
   * interleave with saveJsConfig.
   */
  public static synchronized boolean hasJsConfig(Context context) {
    return Preferences.getById(context, PREF_WALKMAN_CONFIG).contains(KEY_JS_CONFIG_CONTENT);
  }

  public static synchronized String getJsConfigContent(Context context) {
    return Preferences.getById(context, PREF_WALKMAN_CONFIG).getString(KEY_JS_CONFIG_CONTENT,
        null);
  }

  public static synchronized int getJsConfigVersion(Context context) {
    // Returns 0 when no config has been saved.
    return Preferences.getById(context, PREF_WALKMAN_CONFIG).getInt(KEY_JS_CONFIG_VERSION, 0);
  }

  /**
   * Content and version go through one editor and are submitted together, keeping the two in step.
   */
  public static synchronized void saveJsConfig(Context context, String jsConfig, int version) {
    SharedPreferences.Editor edit = Preferences.getById(context, PREF_WALKMAN_CONFIG).edit();
    edit.putString(KEY_JS_CONFIG_CONTENT, jsConfig);
    edit.putInt(KEY_JS_CONFIG_VERSION, version);
    SharePrefSubmitor.submit(edit);
  }

  /**
   * From Honeycomb on, the shared thread pool is used so tasks run in parallel; older systems use
   * plain execute. A rejected task is logged and never runs.
   */
  public static <T> void runAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
      } else {
        task.execute(params);
      }
    } catch (RejectedExecutionException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns 0 for an empty URL or when the cache has no stored file path; otherwise returns the
   * cached file's size.
   */
  public static long getPageSize(Context context, String url) {
    long size = 0;
    if (!TextUtils.isEmpty(url)) {
      WebDownloadCacheManager cacheManager = WebDownloadCacheManager.getInstance(context);
      String filePath = cacheManager.getPageStorageFilePath(url);
      if (filePath != null) {
        size = FileUtil.getFileSize(filePath);
      }
    }
    return size;
  }

  /**
   * 检测本地数据, 将已下载的无效页面进行清理
   * 
   * @param allPages 页面地址
   * @param downloadType 下载类型
   * @return 去掉本地已有可用策略的页面后剩余的页面地址, context 或 allPages 为 null 时返回 null
   */
  public static List<String> checkLocalPages(Context context, List<String> allPages,
      WebDownloadType downloadType) throws RuntimeException {
    List<String> retPages;
    // Null context or page list gives null, with no database work.
    if (context == null || allPages == null) {
      retPages = null;
    } else {
      // retPages is the caller's own list object, so removing pages below changes allPages as
      // well.
      retPages = allPages;
      WebDownloadCacheManager cacheManager = WebDownloadCacheManager.getInstance(context);
      List<WebDownloadDatabaseHelper.PageColumns> allDownloadedPages =
          cacheManager.getAllDownloadedPages(downloadType);
      if (!CollectionUtils.isEmpty(allDownloadedPages)) {
        List<WebDownloadDatabaseHelper.PageColumns> removePages =
            new ArrayList<WebDownloadDatabaseHelper.PageColumns>();
        nextPage: for (WebDownloadDatabaseHelper.PageColumns page : allDownloadedPages) {
          // A page is deleted when it is unavailable, or when it is not in allPages and its media
          // is downloaded. A requested page whose media is missing goes on to the resource checks.
          if (!page.available() || !(allPages.contains(page.url) || !cacheManager
              .isPageMediaResourceDownloaded(page))) {
            removePages.add(page);
            continue;
          }

          List<WebDownloadDatabaseHelper.ResourceColumns> resources =
              cacheManager.getPageAllResources(page);
          // A null resource list deletes the page; an empty list passes every resource check.
          if (resources == null) {
            removePages.add(page);
            continue;
          }

          // 本地页面资源未下载.
          for (WebDownloadDatabaseHelper.ResourceColumns resource : resources) {
            // One unavailable resource is enough to delete the page; the labelled continue skips
            // the strategy check for it.
            if (!resource.available(page.dir)) {
              removePages.add(page);
              continue nextPage;
            }
          }

          // 如果策略存在, 将无需再次下载
          boolean containsStrategy = false;
          try {
            DynamicStrategy strategy = cacheManager.getPageDynamicStrategy(page);
            containsStrategy = strategy != null && strategy.available();
          } catch (IOException e) {
            e.printStackTrace();
          } catch (URISyntaxException e) {
            e.printStackTrace();
          }
          if (containsStrategy) {
            // remove(Object) drops only the first matching URL, so a duplicated URL keeps one
            // copy.
            retPages.remove(page.url);
          }
        }

        // Deletion happens once, after the loop, so allDownloadedPages is not changed while it is
        // being iterated.
        cacheManager.deleteDownloadedPages(removePages);
      }
    }

    return retPages;
  }
}
