/*
 * Loads the video-parsing JavaScript rules, preferring a local test file, then a cached JSON copy
 * on disk, and refreshes them from the server in the background. A singleton owns the storage
 * folder. asyncLoadPlayExpJs answers the caller from disk at once when it can, and starts a
 * FetchJsRulesTask when the cache is missing or stale or when the network allows it. On success
 * the task writes the rules back to the cache file and stamps the fetch time in shared
 * preferences. That stamp later decides whether the cache is still fresh.
 */
package com.brarofen.p4.webdownload.download.video;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.DateUtil;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.base.utils.IOUtils;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.p4.webdownload.configs.SharedPreferenceUtils;
import com.brarofen.p4.webdownload.rpc.PlayExpJavascriptRequestBuilder;
import com.brarofen.p4.webdownload.util.NetworkUtils;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;
import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.brarofen.rpc.http.exception.HttpException;
import com.brarofen.rpc.http.processor.GZipHttpResponseProcessor;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;

public class PlayExpJsRulesManager {

  private static PlayExpJsRulesManager instance                             = null;
  /**
   * Shared folder under the app root that holds both the optional player.js test file and the
   * playExpRules cache.
   */
  public final static String LOCAL_FILE_FOLDER = GlobalConfig.getAppRootDir() + File.separatorChar + "playexp" + File.separatorChar;
  private static final String   PLAY_EXP_VIDEO_JAVASCRIPT_LOADED_TIME = "playexp_video_javascript_loaded_time";

  public interface LoadJavascriptCallback {
    public void onSuccess(String rules, String version);

    public void onFail(String error);
  }

  /**
   * Creates the folder up front so that later reads and the cache write have a directory to work
   * in.
   */
  private PlayExpJsRulesManager() {
    File localFileFolder = new File(LOCAL_FILE_FOLDER);
    if (!localFileFolder.exists()) {
      localFileFolder.mkdirs();
    }
  }

  public static synchronized PlayExpJsRulesManager getInstance() {
    if (instance == null) {
      instance = new PlayExpJsRulesManager();
    }
    return instance;
  }

  /**
   * Starts a background refresh with no callback, so its only effect is updating the cache file
   * and the fetch time.
   */
  public synchronized void init() {
    WebDownloadUtil.getUIThreadHandler().post(new Runnable() {

      @Override
      public void run() {
        // Posting through the UI thread handler keeps AsyncTask creation and start on the main
        // thread, where onPostExecute also delivers its callbacks.
        WebDownloadUtil.runAsyncTask(new FetchJsRulesTask(null));
      }
    });
  }

  public void asyncLoadPlayExpJs(final Context context, final boolean allowInMobile, final LoadJavascriptCallback callback) {
    // A readable, non-empty player.js takes precedence: the caller gets it with an empty version
    // and no fetch is started.
    String playerJsRulesString = loadTestJsRulesFromFile();
    if (!TextUtils.isEmpty(playerJsRulesString) && callback != null) {
      callback.onSuccess(playerJsRulesString, "");
      return;
    }
    PlayExpJsApiModel data = loadCachedJsRulesFromFile();
    // The cache counts as usable only when both rules and version are non-empty.
    final boolean localJSUsed = (data != null && !TextUtils.isEmpty(data.rules) && !TextUtils.isEmpty(
        data.version));
    // Cached rules are delivered immediately, and any later fetch runs without the callback.
    // Together with the branch below, the caller hears from this method exactly once per call.
    if (localJSUsed && callback != null) {
      callback.onSuccess(data.rules, data.version);
    }
    // A fresh cached copy is only refreshed when a suitable network is available
    if (!(localJSUsed && isCachedJsRulesValid()) || NetworkUtil.isWifiConnected(context)
        || (NetworkUtil.isMobileNetworkConnected(context) && allowInMobile)) {
      // Reached whenever the cache is unusable or older than a day, whatever the network. A fresh
      // cache is refreshed only on Wi-Fi, or on mobile data when allowInMobile is true. For
      // example, a valid cache with only mobile data and allowInMobile false skips the fetch.
      WebDownloadUtil.getUIThreadHandler().post(new Runnable() {

        @Override
        public void run() {
          // Without a usable cache, the task owns the callback and answers with onSuccess or
          // onFail.
          WebDownloadUtil.runAsyncTask(new FetchJsRulesTask(localJSUsed ? null : callback));
        }
      });
    }
    
  }

  /**
   * Returns null when the file is missing or unreadable, or when reading it fails.
   */
  private String loadTestJsRulesFromFile() {
    File testRulesFile = new File(LOCAL_FILE_FOLDER + "player.js");
    String rules = null;
    if (testRulesFile.exists() && testRulesFile.canRead()) {
      try {
        rules = IOUtils.readString(testRulesFile);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return rules;
  }

  private PlayExpJsApiModel loadCachedJsRulesFromFile() {
    PlayExpJsApiModel data = null;
    File rulesFile = new File(getCachedJsRulesFilePath());
    if (rulesFile.exists() && rulesFile.canRead()) {
      String rulesJson = null;
      try {
        rulesJson = IOUtils.readString(rulesFile);
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (!TextUtils.isEmpty(rulesJson)) {
        // Malformed JSON in the cache file makes Gson throw here; it is treated as no cached copy.
        try {
          data = WebDownloadUtil.getGson().fromJson(rulesJson, PlayExpJsApiModel.class);
        } catch (JsonParseException e) {
          e.printStackTrace();
        }
      }
    }
    return data;
  }

  /**
   * Overwrites the cache file (append flag false) with the whole JSON model, version and rules
   * included.
   */
  public void cacheJsRulesToFile(String json) {
    FileUtil.write(getCachedJsRulesFilePath(), json, false);
  }

  private String getCachedJsRulesFilePath() {
    return LOCAL_FILE_FOLDER + "playExpRules";
  }

  private static void saveJsRulesFetchedTime() {
    SharedPreferenceUtils.setPrefLong(PLAY_EXP_VIDEO_JAVASCRIPT_LOADED_TIME, System.currentTimeMillis());
  }

  private static boolean isCachedJsRulesValid() {
    // The default of -1 means never fetched, so the cache stays stale until a successful fetch
    // stamps the time. A stamp taken 2 hours ago is valid; one older than DateUtil.DAY
    // milliseconds is not.
    long javascriptLoadedTime = SharedPreferenceUtils.getPrefLong(PLAY_EXP_VIDEO_JAVASCRIPT_LOADED_TIME, -1);
    return javascriptLoadedTime > 0 && System.currentTimeMillis() - javascriptLoadedTime < DateUtil.DAY;
  }

  /**
   * Fetches the newest rules in the background. errorBuilder collects the text handed to onFail
   * when no usable rules come back.
   */
  private class FetchJsRulesTask extends AsyncTask<Void, Void, PlayExpJsApiModel> {

    private static final String CMD_LATEST = "latest";
    private static final String SOURCE_ALL = "all";
    private static final String TYPE_JS    = "js";

    private LoadJavascriptCallback callback;
    private PlayExpJsApiModel      playRules;

    private final StringBuilder    errorBuilder = new StringBuilder();

    private FetchJsRulesTask(LoadJavascriptCallback cb) {
      this.callback = cb;
    }

    @Override
    protected PlayExpJsApiModel doInBackground(Void... params) {
      PlayExpJavascriptRequestBuilder builder = new PlayExpJavascriptRequestBuilder();
      // The request asks for the latest js rules across all sources, and adds a version only when
      // playRules already holds one.
      builder.setCmd(CMD_LATEST);
      builder.setSource(SOURCE_ALL);
      builder.setType(TYPE_JS);
      if (playRules != null && !TextUtils.isEmpty(playRules.version)) {
        builder.setVersion(playRules.version);
      }
      String content = null;
      try {
        PhoenixHttpClient client = new PhoenixHttpClient();
        HttpResponse response = client.execute(builder.build());
        // A null response ends the attempt with nothing appended, so onFail then receives an empty
        // error string.
        if (response == null) {
          return null;
        }
        // The response body is gzip-decoded into text. Empty text falls through to the final null
        // return.
        content = new GZipHttpResponseProcessor().process(response);
        if (!TextUtils.isEmpty(content)) {
          PlayExpJsApiModel fetchedRules = WebDownloadUtil.getGson().fromJson(content, PlayExpJsApiModel.class);
          // Both versions are written into errorBuilder even when the fetch succeeds; in that case
          // the text is simply not used.
          errorBuilder.append("[online-rule:").append((fetchedRules == null ? "null" : fetchedRules.version)).append("]\n");
          errorBuilder.append("[local-rule:").append((playRules == null ? "null" : playRules.version)).append("]\n");
          // When the server reports the same version with no rules body, the local model is kept
          // so the caller still gets rules.
          if (playRules != null && fetchedRules != null && TextUtils.equals(
              playRules.version,
              fetchedRules.version) && TextUtils.isEmpty(fetchedRules.rules)) {
            fetchedRules = playRules;
          }
          return fetchedRules;
        }
      } catch (IOException e) {
        e.printStackTrace();
        errorBuilder.append("[meet-error:").append(NetworkUtils.getThrowableStackTraceString(e)).append("]\n");
      } catch (HttpException e) {
        e.printStackTrace();
        errorBuilder.append("[meet-error:").append(NetworkUtils.getThrowableStackTraceString(e)).append("]\n");
      } catch (JsonParseException e) {
        e.printStackTrace();
        // A parse failure also records the raw content, showing what the server returned.
        errorBuilder.append("[meet-error:").append(NetworkUtils.getThrowableStackTraceString(e)).append(
            ", content").append(content).append("]\n");
      }

      return null;
    }

    @Override
    protected void onPostExecute(PlayExpJsApiModel result) {
      // Success requires non-empty rules; an empty version is still accepted and cached.
      if (result != null && !TextUtils.isEmpty(result.rules)) {
        playRules = result;
        if (callback != null) {
          callback.onSuccess(result.rules, result.version);
        }
        // The cache and fetch time are written only on success, after the callback. A failed fetch
        // leaves the previous cache and its age untouched.
        cacheJsRulesToFile(WebDownloadUtil.getGson().toJson(result));
        PlayExpJsRulesManager.saveJsRulesFetchedTime();
      } else if (callback != null) {
        callback.onFail(errorBuilder.toString());
      }
    }

  }

}
