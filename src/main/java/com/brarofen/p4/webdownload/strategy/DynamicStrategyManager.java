/*
 * Fetches, stores and loads per-site rule sets for offline page caching. A remote service is asked
 * with a "latest" or "update" command; its answer is compared by "high.low" version with the row
 * the cache manager already holds, and new rules are written as a file in the strategy directory
 * plus a database row. generateDynamicStrategy reads that file back into a DynamicStrategy, and
 * getPageDynamicStrategyAndCheckLocalUpdate re-indexes a page's stored resources when a newer low
 * version of the same high version exists. All methods are static, and network requests run on the
 * calling thread except in checkPageNeedUpdateStrategyAsync.
 */
package com.brarofen.p4.webdownload.strategy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.IOUtils;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.PageColumns;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.ResourceColumns;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.StrategyColumn;
import com.brarofen.p4.webdownload.util.WebDownloadConfig;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;
import com.brarofen.rpc.http.client.PhoenixHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class DynamicStrategyManager {
  /**
   * The first placeholder receives the encoded page URL as source and the second the command; the
   * type parameter is fixed from config when the class loads.
   */
  private static final String STRATEGY_BASE_URL = "https://rules.example/hack/rules?source=%1s&cmd=%2s&type=" + WebDownloadConfig.getStrategyType();

  private DynamicStrategyManager() {
  }

  /**
   * Synchronized on the class; null page gives null, otherwise the cache manager's strategy for
   * the page.
   */
  public synchronized static DynamicStrategy getPageDynamicStrategy(Context context,
      PageColumns pageInfo) throws IOException, URISyntaxException {
    DynamicStrategy strategy = null;
    if (pageInfo == null) {
      return null;
    }
    WebDownloadCacheManager cacheManager = WebDownloadCacheManager.getInstance(context);
    strategy = cacheManager.getPageDynamicStrategy(pageInfo);
    return strategy;
  }

  /**
   * Loads the newest rules file, then, only when the page's high version equals the newest and its
   * low version is older, recomputes each stored resource's rule index so stored indexes point
   * into the new rules array. Example: page "2.1" and newest "2.3" re-index; page "1.5" and newest
   * "2.0" do not.
   */
  public static DynamicStrategy getPageDynamicStrategyAndCheckLocalUpdate(Context context,
      PageColumns pageInfo, StrategyColumn allVersionStrategyInfo) throws IOException,
      URISyntaxException {
    DynamicStrategy strategy = null;
    if (pageInfo == null) {
      return null;
    }
    WebDownloadCacheManager cacheManager = WebDownloadCacheManager.getInstance(context);
    strategy = generateDynamicStrategy(allVersionStrategyInfo.identity,
        allVersionStrategyInfo.version);
    if (strategy == null) {
      return null;
    }
    StrategyVersion pageVersion = new StrategyVersion(pageInfo.strategyVersion);
    StrategyVersion newestStrategyversion = new StrategyVersion(allVersionStrategyInfo.version);
    if (pageVersion.highVersion == newestStrategyversion.highVersion
        && pageVersion.lowVersion < newestStrategyversion.lowVersion) {
      List<ResourceColumns> allResources = cacheManager.getPageAllResources(pageInfo);
      if (allResources != null) {
        for (ResourceColumns rc : allResources) {
          int usingStrategyIndex = rc.strategyIndex;
          int genNewStrategyIndex = strategy.getUrlRuleIndexInStrategy(rc.url);
          // Only resources whose index changed are written back.
          if (usingStrategyIndex != genNewStrategyIndex) {
            rc.strategyIndex = genNewStrategyIndex;
            cacheManager.updateDownloadedResource(rc.url, rc.pageId,
                ResourceColumns.generateContentValues(rc));
          }
        }
        // The page records the new version only after its resources were re-indexed, so a later
        // call does not repeat the work.
        pageInfo.strategyVersion = allVersionStrategyInfo.version;
        cacheManager.updateDownloadedPage(pageInfo);
      }
    }
    return strategy;
  }

  /**
   * Asks for the latest rules of the page and returns the stored strategy row, or null on failure.
   */
  public static StrategyColumn downloadPageDynamicStrategySynchronized(Context context,
      String pageUrl) {
    return fetchPageStrategyFromUrl(context, pageUrl, getLatestRequestUrl(pageUrl));
  }

  public static void checkPageNeedUpdateStrategyAsync(final Context context,
      final PageColumns pageColumns) throws IOException, URISyntaxException {
    ThreadPool.execute(new Runnable() {

      @Override
      public void run() {
        // Runs only on Wi-Fi; the returned row is discarded, the update lands in the file and
        // database.
        if (NetworkUtil.isWifiConnected(context)) {
          fetchPageStrategyFromUrl(context, pageColumns.url,
              getUpdateRequestUrl(pageColumns.url, pageColumns.strategyVersion));
        }
      }
    });
  }

  /**
   * Uses the debug rules file when it exists; returns null when the file cannot be opened or the
   * JSON does not parse.
   */
  public static DynamicStrategy generateDynamicStrategy(String identity, String version) {
    DynamicStrategy strategy = null;
    FileReader fileReader = null;
    try {
      File cacheFile = DynamicStrategy.getDebugCacheFileIfExist(identity, version);
      fileReader = new FileReader(cacheFile);
      strategy = new DynamicStrategy();
      strategy.rules = WebDownloadUtil.getGson()
          .fromJson(fileReader, DynamicStrategy.UrlRules[].class);
      strategy.identity = identity;
      strategy.version = version;
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JsonParseException e) {
      e.printStackTrace();
      strategy = null;
    } finally {
      if (fileReader != null) {
        IOUtils.close(fileReader);
      }
    }
    return strategy;
  }

  /**
   * Returns the row describing the stored version, or null on any failure, which is logged.
   */
  private static StrategyColumn fetchPageStrategyFromUrl(Context context, String pageUrl,
      String jsRequestUrl) {
    try {
      DynamicStrategyApiModel remoteStrategy = fetchApiModel(jsRequestUrl, pageUrl);
      if (remoteStrategy == null || remoteStrategy.rules == null) {
        Log.w("webdownload-download", "fetchStrategyFromUrl rules is null");
        return null;
      }

      WebDownloadCacheManager cacheManager = WebDownloadCacheManager.getInstance(context);
      StrategyColumn downloadedStrategy = cacheManager.getPageLatestDownloadStrategy(
          remoteStrategy.identity, remoteStrategy.version);
      if (downloadedStrategy == null) {
        // 还没下载过这个网站的策略，第一次下载
        File identityDirectory = new File(DynamicStrategy.STRATEGY_DIR);
        // A plain file at the directory path would block mkdirs, so it is removed first.
        if (identityDirectory.isFile()) {
          identityDirectory.delete();
        }
        if (!identityDirectory.exists()) {
          identityDirectory.mkdirs();
        }
        return updateHighVersion(remoteStrategy, cacheManager);
      } else if (downloadedStrategy != null) {
        // 已经下载过这个网站的策略，对比版本后进行策略更新
        int compareVersionResult = StrategyVersion.compareVersion(remoteStrategy.version,
            downloadedStrategy.version);
        // Codes come from StrategyVersion.compareVersion with the remote version first: 1 is a
        // newer high version, so a new file and row are added; 3 is a newer low version, so the
        // existing row is replaced; anything else keeps what is stored.
        switch (compareVersionResult) {
          case 1:// 远程版本高于下载过的版本高版本
            return updateHighVersion(remoteStrategy, cacheManager);
          case 3:// 远程版本仅比下载的版本高低版本
            return updateLowVersion(downloadedStrategy, remoteStrategy, cacheManager);
          default: // 远程版本在下载的版本内
            return downloadedStrategy;
        }
      }
    } catch (FileNotFoundException e) {
      Log.e("webdownload-download", "fetchStrategyFromUrl exception: ", e);
    } catch (IOException e) {
      Log.e("webdownload-download", "fetchStrategyFromUrl exception: ", e);
    } catch (JsonSyntaxException e) {
      Log.e("webdownload-download", "fetchStrategyFromUrl exception: ", e);
    } catch (IllegalArgumentException e) {
      Log.e("webdownload-download", "fetchStrategyFromUrl exception: ", e);
    }
    return null;
  }

  /**
   * Returns null unless the response is 200 with a non-empty body.
   */
  private static DynamicStrategyApiModel fetchApiModel(String jsRequestUrl, String pageUrl)
      throws IOException, JsonSyntaxException, IllegalArgumentException {
    Log.d("webdownload-download", "fetchApiModel from : " + jsRequestUrl);
    HttpGet jsGet = new HttpGet(jsRequestUrl);
    PhoenixHttpClient client = new PhoenixHttpClient();
    HttpResponse jsResponse = client.execute(jsGet);
    DynamicStrategyApiModel remoteStrategy = null;
    if (jsResponse.getStatusLine().getStatusCode() == 200) {
      String jsString = EntityUtils.toString(jsResponse.getEntity(), "utf-8");
      if (!TextUtils.isEmpty(jsString)) {
        Log.d("webdownload-download", "receive js of page : " + pageUrl);
        remoteStrategy = WebDownloadUtil.getGson().fromJson(jsString,
            DynamicStrategyApiModel.class);
        // Later file naming and database lookups use identity, which the service sends as source.
        remoteStrategy.identity = remoteStrategy.source;
        return remoteStrategy;
      }
    }
    Log.d("webdownload-download", "didn't receive js of : " + pageUrl);
    return null;
  }

  /**
   * Writes the rules text to a fresh file for this identity and version and inserts a new row;
   * files of other versions are left in place.
   */
  private static StrategyColumn updateHighVersion(DynamicStrategyApiModel remoteStrategy,
      WebDownloadCacheManager cacheManager) {
    StrategyColumn newStrategyInfo = null;
    // 需要下载新版本的rules.js
    File strategyFile = DynamicStrategy.getCacheFile(remoteStrategy.identity,
        remoteStrategy.version);
    if (strategyFile.exists()) {
      strategyFile.delete();
    }
    try {
      strategyFile.createNewFile();
      IOUtils.writeString(remoteStrategy.rules, new FileOutputStream(strategyFile));
    } catch (IOException e) {
      e.printStackTrace();
      strategyFile.delete();
      return newStrategyInfo;
    }
    // insert into db
    long strategyId = cacheManager.addDynamicStrategy(remoteStrategy.identity,
        strategyFile.getName(), remoteStrategy.version);
    // A negative id means the insert failed; the file is removed so no file exists without a row.
    if (strategyId < 0) {
      strategyFile.delete();
    } else {
      newStrategyInfo = new StrategyColumn(strategyId, remoteStrategy.identity,
          strategyFile.getName(), remoteStrategy.version);
    }
    return newStrategyInfo;
  }

  /**
   * Replaces the stored version in place: the old file is deleted, the new one written, and the
   * same row updated with the new version and file name.
   */
  private static StrategyColumn updateLowVersion(StrategyColumn oldStrategyColumn,
      DynamicStrategyApiModel remoteStrategy, WebDownloadCacheManager cacheManager) {
    // 删除老文件
    File strategyFile = DynamicStrategy.getCacheFile(oldStrategyColumn.identity,
        oldStrategyColumn.version);
    if (strategyFile.exists()) {
      strategyFile.delete();
    }

    // 需要下载新版本的rules.js
    strategyFile = DynamicStrategy.getCacheFile(remoteStrategy.identity, remoteStrategy.version);
    if (strategyFile.exists()) {
      strategyFile.delete();
    }
    try {
      strategyFile.createNewFile();
      IOUtils.writeString(remoteStrategy.rules, new FileOutputStream(strategyFile));
    } catch (IOException e) {
      e.printStackTrace();
      strategyFile.delete();
      return null;
    }

    // update db
    oldStrategyColumn.version = remoteStrategy.version;
    oldStrategyColumn.fileName = strategyFile.getName();
    boolean ret = cacheManager.updateDynamicStrategy(remoteStrategy.identity,
        StrategyColumn.generateContentValues(oldStrategyColumn));
    // When the row update fails, the new file is removed and null returned; the old file is
    // already gone at this point.
    if (!ret) {
      oldStrategyColumn = null;
      strategyFile.delete();
    }
    return oldStrategyColumn;
  }

  private static String getLatestRequestUrl(String pageUrl) {
    return String.format(STRATEGY_BASE_URL, Uri.encode(pageUrl), "latest");
  }

  private static String getUpdateRequestUrl(String pageUrl, String version) {
    // The update command also sends the page's current version, e.g. "&version=2.1".
    return String.format(STRATEGY_BASE_URL, Uri.encode(pageUrl), "update") + "&version="
        + version;
  }

  /**
   * Splits "high.low" at the first '.', e.g. "1.10" gives high 1 and low 10, so "1.10" is newer
   * than "1.9".
   */
  private static class StrategyVersion {
    public int highVersion = 0;
    public int lowVersion = 0;

    public StrategyVersion(String version) {
      int point = version.indexOf('.');
      highVersion = Integer.valueOf(version.substring(0, point));
      lowVersion = Integer.valueOf(version.substring(point + 1, version.length()));
    }

    /**
     * Returns 1 or 2 when version1's high part is greater or smaller, 3 or 4 when only the low
     * part differs, 0 when equal, and -1 when either string is empty or parses to 0.0. Example:
     * "2.3" against "2.1" gives 3; "3.0" against "2.9" gives 1.
     */
    public static int compareVersion(String version1, String version2) {
      if (!TextUtils.isEmpty(version1) && !TextUtils.isEmpty(version2)) {
        StrategyVersion sv1 = new StrategyVersion(version1);
        StrategyVersion sv2 = new StrategyVersion(version2);
        if ((sv1.highVersion != 0 || sv1.lowVersion != 0)
            && (sv2.highVersion != 0 || sv2.lowVersion != 0)) {
          if (sv1.highVersion != sv2.highVersion) {
            if (sv1.highVersion - sv2.highVersion > 0) {
              return 1;
            } else {
              return 2;
            }
          } else {
            if (sv1.lowVersion == sv2.lowVersion) {
              return 0;
            } else {
              if (sv1.lowVersion - sv2.lowVersion > 0) {
                return 3;
              } else {
                return 4;
              }
            }
          }
        } else {
          return -1;
        }
      } else {
        return -1;
      }
    }
  }

}
