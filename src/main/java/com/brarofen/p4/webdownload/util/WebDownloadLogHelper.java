/*
 * Builds analytics events for web downloads and hands them to the LogReporter supplied by
 * LogReporterFactory. Each public log method fills a map with the result, page URL and message,
 * then calls sendLog. sendLog merges in device and app fields, which are built on the first send
 * and cached in a volatile field, and the network type, which is read fresh for each event. When
 * no reporter is available the event is dropped silently.
 */
package com.brarofen.p4.webdownload.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.log.LogReporter;
import com.brarofen.log.LogReporterFactory;
import com.brarofen.log.MuceNetworkType;
import com.brarofen.udid.UDIDUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebDownloadLogHelper {
  private WebDownloadLogHelper() {
  }

  public static final boolean PROXY_CORE_LOG_ENABLE = false;

  public static final boolean LITTLE_PROXY_LOG_ENABLE = false;

  public static final String PROXY_CORE_LOG_TAG = "proxy-core";

  public final static String WEB_DOWNLOAD_LOG_ALL = "webdownload";

  public final static String WEB_DOWNLOAD_LOG_DOWNLOAD = "webdownload-download";

  public final static String WEB_DOWNLOAD_LOG_OFFLINE = "webdownload-offline";

  public enum ErrorType {
      ERROR_START_PROXY,
      ERROR_HTTP_ERROR,
      ERROR_STRATEGY_ERROR,
      ERROR_CACHE_ERROR,
      ERROR_DOWNLOAD_STRATEGY,
      ERROR_JAVA_SCRIPT_MESSAGE,
      ERROR_JAVA_SCRIPT_INTERCEPTER,
      ERROR_M3U8_PARSE,
      ERROR_ILLEGAL_ARGUMENT
  }

  public static class Namespace {
    public static final String WEB_DOWNLOAD = "walkman";
  }

  public static class Category {
    public static final String DOWNLOAD = "play";
  }

  public static class Action {
    public static final String TIME_OUT = "time_out";
  }

  /**
   * Event key names; the private keys are the device and app fields that only sendLog adds.
   */
  public class MuceEventKeys {
    public static final String PAGE_URL = "page_url";
    public static final String PLAY_RESULT = "play_result";
    public static final String MESSAGE = "message";
    public static final String AUDIO_SRC_URL = "audio_src_url";

    private static final String CREATED_MODEL = "created_model";
    private static final String CREATED_SDK_INT = "created_sdk_int";
    private static final String CREATED_NETWORK_TYPE = "created_net_type";
    private static final String CREATED_VERSION_CODE = "created_vc";

    private MuceEventKeys() {
    }
  }

  public class MuceEventValues {
    public static final String FAILED = "failed";
    public static final String SUCCEED = "succeed";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";

    private MuceEventValues() {
    }
  }

  /**
   * Device and app fields shared by every event. If two threads send their first event together,
   * both may build the map; one assignment wins and either copy is complete.
   */
  private static volatile Map<String, String> commonParams;

  /**
   * Reports a failed download under the time_out action, with play_result set to "failed".
   */
  public static void logDownloadTimeout(Context context, String pageUrl, String message) {
    Map<String, String> params = new HashMap<String, String>();
    params.put(MuceEventKeys.PLAY_RESULT, MuceEventValues.FAILED);
    params.put(MuceEventKeys.PAGE_URL, pageUrl);
    params.put(MuceEventKeys.MESSAGE, message);
    sendLog(context, Namespace.WEB_DOWNLOAD, Category.DOWNLOAD, Action.TIME_OUT, params);
  }

  /**
   * Reports found media with play_result "succeed", sent under the same time_out action as a
   * timeout.
   */
  public static void logPageMediaSrcFound(Context context, String pageUrl,
      List<String> mediaSrcUrls, String message) {
    Map<String, String> params = new HashMap<String, String>();
    params.put(MuceEventKeys.PLAY_RESULT, MuceEventValues.SUCCEED);
    params.put(MuceEventKeys.PAGE_URL, pageUrl);
    params.put(MuceEventKeys.MESSAGE, message);
    // A null or empty list leaves out audio_src_url; otherwise every URL is followed by ";", so
    // ["a","b"] gives "a;b;".
    if (!CollectionUtils.isEmpty(mediaSrcUrls)) {
      StringBuilder builder = new StringBuilder();
      for (String mediaSrcUrl : mediaSrcUrls) {
        builder.append(mediaSrcUrl).append(";");
      }
      params.put(MuceEventKeys.AUDIO_SRC_URL, builder.toString());
    }
    sendLog(context, Namespace.WEB_DOWNLOAD, Category.DOWNLOAD, Action.TIME_OUT, params);
  }

  /**
   * Writes into the caller's map. The common fields are merged with putAll, so they replace any
   * same-named keys already in params, and the network type is then added on top.
   */
  private static void sendLog(Context context, String Namespace, String category, String action,
      Map<String, String> params) {
    LogReporter logReporter = LogReporterFactory.getLogReporter();
    if (logReporter == null) {
      return;
    }

    // The volatile field is read once into a local, so the null check and the later use see the
    // same map.
    Map<String, String> common = commonParams;
    if (common == null) {
      common = new HashMap<String, String>();
      common.put(MuceEventKeys.CREATED_MODEL, Build.MODEL);
      common.put(MuceEventKeys.CREATED_SDK_INT, String.valueOf(Build.VERSION.SDK_INT));
      common.put(MuceEventKeys.CREATED_VERSION_CODE,
          String.valueOf(SystemUtil.getVersionCode(context)));
      common.put("udid", UDIDUtil.getUDID(context));
      // "vc" carries the same version code value as created_vc.
      common.put("vc", String.valueOf(SystemUtil.getVersionCode(context)));
      common.put("vn", SystemUtil.getVersionName(context));
      commonParams = common;
    }

    params.putAll(common);
    MuceNetworkType currentMuceNetworkType = getCurrentMuceNetworkType();
    // Read for each event rather than cached, because connectivity can change between events.
    params.put(MuceEventKeys.CREATED_NETWORK_TYPE, String.valueOf(currentMuceNetworkType.getIntValue()));
    logReporter.onEvent(Namespace, category, action, params);
  }

  private static MuceNetworkType getCurrentMuceNetworkType() {
    int networkType = NetworkUtil.getNetworkType();
    MuceNetworkType muceNetworkType = MuceNetworkType.NONE;
    // The mobile type maps to MOBILE and Wi-Fi to WIFI; any other value, including no connection,
    // is reported as NONE.
    switch (networkType) {
      case ConnectivityManager.TYPE_MOBILE:
        muceNetworkType = MuceNetworkType.MOBILE;
        break;
      case ConnectivityManager.TYPE_WIFI:
        muceNetworkType = MuceNetworkType.WIFI;
        break;

      default:
        muceNetworkType = MuceNetworkType.NONE;
        break;
    }
    return muceNetworkType;
  }

}
