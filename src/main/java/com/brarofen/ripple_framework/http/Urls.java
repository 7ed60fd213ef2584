/*
 * Holds the client's endpoint URLs and query or header names as constants, all resolved at class
 * load. Most endpoints hang off the v1 or v2 API path on the fixed HTTP host, and one login URL
 * uses HTTPS. The feed and rank endpoints point at a host:port read from a system property.
 * normalize turns a host-relative path into a full URL, and getBoxUrl picks the box endpoint by
 * login state.
 */
package com.brarofen.ripple_framework.http;

import com.brarofen.account.AccountConfig;

public class Urls {

  private Urls() {
  }

  public static final String HOST = "api.example";
  
  public static final String HTTP_URL = "http://api.example";

  public static final String HTTPS_URL = "https://api.example";

  public static final String HTTP_API = HTTP_URL + "/api/v1";

  public static final String HTTP_V2_API = HTTP_URL + "/api/v2";

  public static final String URL_BOX_COUNT = HTTP_V2_API + "/apps/boxcount.proto";

  public static final String URL_MANUAL_BOX = HTTP_V2_API + "/apps/manualbox.proto";

  public static final String URL_APP_EXPLORE = HTTP_V2_API + "/apps/explore.proto";

  /**
   * The same path as HTTP_APP_INDEX, but under the v2 API.
   */
  public static final String URL_APP_INDEX = HTTP_V2_API + "/apps/index.proto";

  public static final String URL_APP_DETAIL = HTTP_V2_API + "/apps/detailNux.proto";

  public static final String URL_APP_BOX = HTTP_V2_API + "/apps/box.proto";

  /**
   * Used by getBoxUrl when no user is logged in.
   */
  public static final String URL_APP_ANON_BOX = HTTP_V2_API + "/apps/anonbox.proto";

  /** The feed servers' address (host:port) is a setting, so no run calls a fixed address. */
  private static final String FEED_SERVER = System.getProperty("ripple.feedServer", "127.0.0.1:3000");

  public static final String URL_APP_FEED = "http://" + FEED_SERVER + "/apps/v1/choices?format=proto";

  public static final String URL_APP_RANK = "http://" + FEED_SERVER + "/apps/v1/list/tops?format=proto";

  public static final String URL_GAME_FEED = "http://" + FEED_SERVER + "/games/v1/choices?format=proto";

  public static final String URL_GAME_RANK = "http://" + FEED_SERVER + "/games/v1/list/tops?format=proto";

  public static final String URL_HOME_INDEX = "http://" + FEED_SERVER + "/five/v1/index?format=proto";

  public static final String URL_ALL_SECTION = HTTP_V2_API + "/apps/allsections.proto";

  public static final String URL_TODAY = HTTP_V2_API + "/apps/today.proto";
  
  public static final String URL_UPDATE_TIMESTAMP = HTTP_V2_API + "/apps/appsupdatetime.proto";
  
  public static final String URL_LAUNCH_COUNT = HTTP_V2_API + "/apps/launchcount.proto";
  
  public static final String URL_USER_CHOICE = HTTP_V2_API + "/apps/editorChoice.proto";
  
  public static final String URL_TOP_100_APPS = HTTP_V2_API + "/apps/topapplist.proto";
  
  public static final String URL_MULTI_APPS = HTTP_V2_API + "/apps/multiapp.proto";
  
  /**
   * URL_FEED_V1 is the same path under the v1 API.
   */
  public static final String URL_FEED = HTTP_V2_API + "/feed.proto";

  public static final String URL_CTR_BOX = HTTP_V2_API + "/apps/ctrbox.proto";

  public static final String URL_SEARCH_CONTENT = HTTP_V2_API + "/apps/searchcontent.proto";

  public static final String URL_SEARCH_INDEX = HTTP_V2_API + "/apps/searchindex.proto";

  /**
   * The only endpoint built on HTTPS_URL.
   */
  public static final String URL_INSTAGRAM_LOGIN = HTTPS_URL + "/instagram/login";

  public static final String URL_ONBOARD_RECOMMEND = HTTP_API + "/onboard/new_recommend.proto";

  public static final String URL_ONBOARD_FOLLOW = HTTP_API + "/onboard/follow.proto";

  public static final String URL_ONBOARD_PREVIEW = HTTP_API + "/onboard/preview.proto";

  public static final String URL_ONBOARD_CHECK = HTTP_API + "/onboard/get.proto";

  public static final String URL_SUBSCRIBE = HTTP_API + "/subscribe/sub.proto";

  public static final String URL_GET_MY_FOLLOW = HTTP_API + "/subscribe/mylist.proto";

  public static final String URL_FOLLOWABLE = HTTP_API + "/provider/all.proto";

  public static final String URL_CHANGE_PUSH = HTTP_API + "/user/changepush.proto";

  public static final String URL_UNSUBSCRIBE = HTTP_API + "/subscribe/unsub.proto";

  public static final String URL_PULL_FOLLOW = HTTP_API + "/subscribe/myidlist.proto";

  public static final String URL_MY_APPLIST = HTTP_API + "/category/myapplist.proto";

  public static final String URL_FAVOR_APP = HTTP_API + "/category/addtofavorite.proto";

  public static final String URL_UNFAVOR_APP = HTTP_API + "/category/removefromfavorite.proto";

  public static final String URL_LAUNCH_SCREEN = HTTP_API + "/launchscreen.proto";

  public static final String URL_SHARE_CONTENT = HTTP_API + "/share/getcontent.proto";

  public static final String URL_HOT_QUERY = HTTP_API + "/hotwords.proto";

  public static final String URL_ITEM_SHARE = HTTP_API + "/share/item.proto";

  public static final String URL_FAVOR_LIST = HTTP_API + "/favor/list.proto";

  public static final String URL_FEED_RELATED = HTTP_API + "/recommend/relate.proto";

  public static final String URL_CONFIG_ONBOARD = HTTP_API + "/config/onboard.proto";

  public static final String URL_CONFIG_INSTAGRAM = HTTP_API + "/config/instagram.proto";

  public static final String URL_MIGRATE_SUBSCRIBE = HTTP_API + "/subscribe/migrate.proto";

  public static final String URL_FEED_V1 = HTTP_API + "/feed.proto";

  public static final String URL_FAVOR_APP_LIST = HTTP_API + "/category/favoriteapplist.proto";

  public static final String URL_PUSH_FAVORITE = HTTP_API + "/favor/push.proto";

  public static final String URL_PULL_FAVORITE = HTTP_API + "/favor/pull.proto";

  public static final String URL_CONFIG = HTTP_API + "/config/client.proto";

  /**
   * The same path as URL_APP_INDEX, but under the v1 API.
   */
  public static final String HTTP_APP_INDEX = HTTP_API + "/apps/index.proto";

  /**
   * Query parameter names; PARAM_UDID, PARAM_VN and PARAM_VC are also the keys that
   * RippleApiContext.getCommonParams fills.
   */
  public static final String PARAM_VN = "v";

  public static final String PARAM_VC = "vc";

  public static final String PARAM_SDK = "sdk";

  public static final String PARAM_UID = "uid";

  public static final String PARAM_PACKAGE = "pn";

  public static final String PARAM_NETWORK = "net";

  public static final String PARAM_CH = "ch";

  public static final String PARAM_CHANNEL = "channel";

  public static final String PARAM_UDID = "udid";

  public static final String PARAM_SC = "capacity";

  public static final String PARAM_TIMESTAMP = "timestamp";

  /**
   * A header name, not a query parameter.
   */
  public static final String HEADER_HTTPS_DOWNLOAD = "Https-download";

  public static final String LAST_TIME = "lastTime";

  public static final String BOX_MODE = "boxMode";

  public static final String PARAM_SUPPORT_RIPPLE = "rippleSupported";

  public static final String PARAM_SOURCE = "source";

  public static final String CPU_FAMILY = "cpuFamily";

  public static String normalize(String url) {
    // Null becomes the empty string, so the method never returns null.
    url = url == null ? "" : url;
    if (url.startsWith("/")) {
      url = HTTP_URL + url;
    }
    return url;
  }

  public static String getBoxUrl() {
    // Login state is checked on every call, so a login or logout switches between box.proto and
    // anonbox.proto immediately.
    return AccountConfig.isLogin() ? URL_APP_BOX : URL_APP_ANON_BOX;
  }

}
