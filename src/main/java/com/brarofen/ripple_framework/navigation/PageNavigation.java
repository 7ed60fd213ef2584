package com.brarofen.ripple_framework.navigation;

public interface PageNavigation {
  public static final String JUPITER_SCHEME = "wdj://";

  public static final String JUPITER_FOLLOW = JUPITER_SCHEME + "follow";
  public static final String JUPITER_FOLLOW_ONBOARD = JUPITER_FOLLOW + "/onboard";
  public static final String JUPITER_FOLLOW_CATEGORIES = JUPITER_FOLLOW + "/categories";
  public static final String JUPITER_FOLLOW_CATEGORIES_BUNDLE = JUPITER_FOLLOW + "/bundles/";
  public static final String JUPITER_FOLLOW_TOP = JUPITER_FOLLOW + "/top";

  //feedback
  public static final String JUPITER_FEEDBACK = JUPITER_SCHEME + "feedback";

  //Search
  public static final String JUPITER_SEARCH = JUPITER_SCHEME + "search";
  public static final String JUPITER_SEARCH_HISTORY = JUPITER_SEARCH + "/history";
  public static final String JUPITER_SEARCH_SUGGESTION = JUPITER_SEARCH + "/suggestions";
  public static final String JUPITER_SEARCH_HOT = JUPITER_SEARCH + "/hot";
  public static final String JUPITER_SEARCH_RESULT = JUPITER_SEARCH + "/result";
  public static final String JUPITER_SEARCH_IAS = JUPITER_SEARCH + "/ias";

  // me
  public static final String JUPITER_LIB = JUPITER_SCHEME + "me";
  public static final String JUPITER_LIB_APP_MANAGE = JUPITER_LIB + "/apps";
  public static final String JUPITER_LIB_UPGRADE = JUPITER_LIB + "/upgrade_apps";
  public static final String JUPITER_LIB_DOWNLOAD = JUPITER_LIB + "/downloads";
  public static final String JUPITER_LIB_FOLLOW = JUPITER_LIB + "/following";
  public static final String JUPITER_LIB_FAVORITE = JUPITER_LIB + "/favorite";
  public static final String JUPITER_LIB_HISTORY = JUPITER_LIB + "/history";
  public static final String JUPITER_LIB_BONUS = JUPITER_LIB + "/bonus";
  public static final String JUPITER_LIB_GIFTS = JUPITER_LIB + "/gifts";
  public static final String JUPITER_LIB_PROFILE = JUPITER_LIB + "/profile";

  // other features
  public static final String JUPITER_SETTINGS = JUPITER_SCHEME + "settings";
  public static final String JUPITER_FAVORITE = JUPITER_SCHEME + "favorite";
  public static final String JUPITER_WEB_VIEW = JUPITER_SCHEME + "web";
  public static final String JUPITER_GALLERY = JUPITER_SCHEME + "gallery";

  // apps detail
  public static final String JUPITER_APPS_DETAIL_SCHEME = JUPITER_SCHEME + "apps/detail/";
  public static final String JUPITER_GAMES_DETAIL_SCHEME = JUPITER_SCHEME + "games/detail/";

  public static final String JUPITER_WEB = JUPITER_SCHEME + "web";

  // account
  public static final String JUPITER_ACCOUNT = JUPITER_SCHEME + "account";
  public static final String JUPITER_ACCOUNT_SIGNIN = JUPITER_ACCOUNT + "/signin";
  public static final String JUPITER_ACCOUNT_SETTINGS = JUPITER_ACCOUNT + "/settings";

  // system action
  public static final String JUPITER_SYSTEM_SETTINGS = "system://settings";
  /**
   * The only int field here; unlike every other constant it is not a URL or a URL part.
   */
  public static final int ACTION_API_REQUEST = 13;

  // 4Apps schemes
  public static final String FOUR_APPS_DETAIL_SCHEME = "wdj://detail/app/";
  public static final String FOUR_LIB_SCHEME = "wdj://manage/APP";

  public static final String JUPITER_APPS_CATEGORIES = PageNavigation.JUPITER_SCHEME + "apps/categories";

  public static final String JUPITER_APPS_AWARD = PageNavigation.JUPITER_SCHEME + "apps/award";
  public static final String JUPITER_APPS_TAGS = PageNavigation.JUPITER_SCHEME + "apps/tags";
  public static final String JUPITER_APPS_GIFTS = PageNavigation.JUPITER_SCHEME + "apps/gifts";
  public static final String JUPITER_APPS_TOP = PageNavigation.JUPITER_SCHEME + "apps/top";
  public static final String JUPITER_APPS_ESSENTIAL = PageNavigation.JUPITER_SCHEME + "apps/essential";
  public static final String JUPITER_APPS_EXPLORE = PageNavigation.JUPITER_SCHEME + "apps/explore";

  public static final String JUPITER_GAMES_CATEGORIES = PageNavigation.JUPITER_SCHEME + "games/categories";
  public static final String JUPITER_GAMES_AWARD = PageNavigation.JUPITER_SCHEME + "games/award";
  public static final String JUPITER_GAMES_TOP = PageNavigation.JUPITER_SCHEME + "games/top";
  public static final String JUPITER_GAMES_GIFTS = PageNavigation.JUPITER_SCHEME + "games/gifts";
  public static final String JUPITER_GAMES_ESSENTIAL = PageNavigation.JUPITER_SCHEME + "games/essential";
  public static final String JUPITER_GAMES_EXPLORE = PageNavigation.JUPITER_SCHEME + "games/explore";
  public static final String JUPITER_GAMES_VIDEO = PageNavigation.JUPITER_SCHEME + "games/videos";

  public static final String JUPITER_CATEGORIES = PageNavigation.JUPITER_SCHEME + "categories";
  public static final String JUPITER_EXPLORE = PageNavigation.JUPITER_SCHEME + "explore";
  public static final String JUPITER_ESSENTIAL = PageNavigation.JUPITER_SCHEME + "essential";
  public static final String JUPITER_GROUPS = PageNavigation.JUPITER_SCHEME + "groups";

  public static final String JUPITER_TOPICS = PageNavigation.JUPITER_SCHEME + "topics";
  public static final String JUPITER_TOPICS_APPS = PageNavigation.JUPITER_TOPICS + "/apps";

  /**
   * JUPITER_GAMES and JUPITER_APPS are prefixes of every games/ and apps/ constant above, the
   * detail schemes included.
   */
  public static final String JUPITER_GAMES = PageNavigation.JUPITER_SCHEME + "games";
  public static final String JUPITER_APPS = PageNavigation.JUPITER_SCHEME + "apps";
  public static final String JUPITER_VIDEOS = PageNavigation.JUPITER_SCHEME + "videos";

  // onboard
  public static final String JUPITER_ONBOARD = JUPITER_SCHEME + "welcome";
  public static final String JUPITER_ONBOARD_HELLO = JUPITER_ONBOARD + "/hello";
  public static final String JUPITER_ONBOARD_GAMES = JUPITER_ONBOARD + "/games";
  public static final String JUPITER_ONBOARD_APPS = JUPITER_ONBOARD + "/apps";

  // box
  public static final String BOX = "ripple://box";
  public static final String BOX_VIDEO_VIEW = "ripple://box/video";
  public static final String BOX_IMAGE_VIEW = "ripple://box/images";
  public static final String BOX_TEXT_VIEW = "ripple://box/text";
  public static final String BOX_OFFLINED_VIEW = "ripple://box/offlined";
  /**
   * Scheme name without "://", the form a URI scheme takes on its own; RIPPLE_SCHEME adds the
   * separator.
   */
  public static final String RIPPLE_SCHEME_PREFIX = "ripple";
  public static final String RIPPLE_SCHEME = RIPPLE_SCHEME_PREFIX + "://";
  /**
   * Bare scheme names like RIPPLE_SCHEME_PREFIX; HTTP_SCHEME below adds "://".
   */
  public static final String HTTP_SCHEME_PREFIX = "http";
  public static final String HTTPS_SCHEME_PREFIX = "https";
  public static final String HTTP_SCHEME = "http://";
  public static final String APP_SECTION_NEW = "ripple://apps/section/new";
  public static final String LAUNCH_SCREEN = "ripple://today";
  public static final String ONBOARD = "ripple://welcome";
  public static final String DOC_ID = "docid";
  public static final String HOST_SEARCH = "search";
  public static final String HOST_NEWAPPS = "newapps";
  public static final String HOST_AUTH = "auth";
  public static final String APPS_HOME = "ripple://apps/home";
  public static final String SEARCH = "ripple://search";
  /**
   * SEARCH, SEARCH_RESULT and SEARCH_RESULT_APPS each prefix the next, so a startsWith check must
   * test the longest first to tell them apart.
   */
  public static final String SEARCH_RESULT = "ripple://search/result";
  public static final String SEARCH_RESULT_APPS = "ripple://search/result/apps";
  public static final String SEARCH_HISTORY = "ripple://search/history";
  public static final String USER_PROFILE = "ripple://me";
  @Deprecated
  public static final String SHARE = "ripple://share";
  public static final String EXPLORE = "ripple://explore";
  public static final String LOGIN = "ripple://account/signin";
  public static final String REGISTER = "ripple://account/signup";
  public static final String WELCOME_SIGNIN = "ripple://welcome/signin";
  public static final String SETTING = "ripple://settings";
  public static final String FEEDBACK = "ripple://feedback";
  public static final String JUPITER_APP_LAUNCHER = "wdj://app_launcher";
  public static final String ABOUT = "ripple://about";
  public static final String FAVORITE = "ripple://favorite";
  public static final String NPS = "ripple://feedback/nps";
  public static final String APP = "ripple://apps";
  public static final String PROFILE = "ripple://profile";
  /**
   * ITEMS through SECTION are bare path words; FEED equals RIPPLE_SCHEME + ITEMS and APP equals
   * RIPPLE_SCHEME + APPS, though both are written as literals.
   */
  public static final String ITEMS = "items";
  public static final String APPS = "apps";
  public static final String GAMES = "games";
  public static final String ARTICLE = "article";
  public static final String SECTION = "section";
  public static final String CREDIT = "ripple://credit";
  public static final String USER_PROFILE_FOLLOWING = "ripple://me/following";
  public static final String FONT = "ripple://font";
  @Deprecated
  public static final String JUPITER_APP_FEED = "wdj://app/feed";
  @Deprecated
  public static final String JUPITER_APP_DETAIL_EXPAND_INFO = "wdj://detail/app/expand_info";
  public static final String JUPITER_APP_DETAIL_HISTORY_INFO = "wdj://detail/app/history_info";
  @Deprecated
  public static final String JUPITER_GAME_FEED = "wdj://game/feed";
  public static final String FEED = "ripple://items";
  public static final String FEEDBACK_HOST = "feedback";
  @Deprecated
  public static final String GALLERY = "ripple://gallery";
  public static final String SYSTEM_SETTINGS_AUTO_INSTALL = "system://settings/auto_install";

  /**
   * Takes a whole URL string, for example one of the constants above or a detail scheme with an
   * identifier appended; what the boolean reports is left to each implementation.
   */
  boolean navigateTo(String url);
}
