/*
 * Collects the account module's shared string keys and values: the account type and domain,
 * request parameter names, keys under which the logged-in account's fields are stored, the two
 * contact type values, two length bounds, and enums naming the account screens and the ways a flow
 * can end. Every value is a plain string or int read by other classes, so changing one changes
 * what those classes send or look up. AccountActivity.onAccountFinish takes this class's
 * FinishType.
 */
package com.brarofen.account.constants;

public class AccountParamConstants {

  public static final String ACCOUNT_TYPE = "com.brarofen";

  public static final String INTENT_ACCOUNT_CUSTOM_PARAMS = "intent.account.custom.params";

  public static final String WDJ_DOMAIN = ".brarofen.com";

  public static final String USERNAME = "username";
  public static final String PASSWORD = "password";
  public static final String ORIGIN_PASSWORD = "origin_password";
  public static final String NICK = "nick";
  public static final String EMAIL = "email";
  public static final String TELEPHONE = "telephone";
  public static final String VALUE = "value";
  public static final String PASSCODE = "passcode";
  public static final String TYPE = "type";
  public static final String CHANNEL = "channel";
  public static final String OLD_PASSWORD = "old_password";
  public static final String NEW_PASSWORD = "new_password";
  public static final String SOURCE = "source";
  public static final String ACCOUNT = "account";
  public static final String TOKEN = "token";
  /**
   * WDJ_AUTH and the lowercase WDJ_AUHT_PARAM below are separate keys, because string comparison
   * is case-sensitive.
   */
  public static final String WDJ_AUTH = "WDJ_AUTH";
  public static final String SECCODE = "seccode";
  /**
   * APP_ID exists only in this class, not in FiveAccountParamConstants.
   */
  public static final String APP_ID = "app_id";

  public static final String CODE = "code";

  public static final String COOKIE = "Cookie";

  public static final String ONE_KEY_REGISTER = "oneKeyRegister";

  public static final String UNREADY = "unready";

  public static final String WDJ_AUHT_PARAM = "wdj_auth";
  public static final String WDJ_AUTH_TOKEN = "wandoujia_auth_token";

  public static final String FIELD = "field";

  public static final String METHOD = "method";

  public static final String WDJ_TEL_TYPE = "tel";
  public static final String WDJ_EMAIL_TYPE = "email";

  /**
   * Kept as a String rather than a number, so it can be compared or concatenated as text without
   * conversion.
   */
  public static final String WDJ_SMS_NUM = "106";

  /**
   * Each key from here to the end of the block has a value equal to its own name.
   */
  public static final String WDJ_ACCOUNT_AVATAR = "WDJ_ACCOUNT_AVATAR";
  public static final String WDJ_ACCOUNT_NICKNAME = "WDJ_ACCOUNT_NICKNAME";
  public static final String WDJ_ACCOUNT_EMAIL = "WDJ_ACCOUNT_EMAIL";
  public static final String WDJ_ACCOUNT_TELEPHONE = "WDJ_ACCOUNT_TELEPHONE";
  public static final String WDJ_ACCOUNT_EMAIL_VALIDATED = "WDJ_ACCOUNT_EMAIL_VALIDATED";
  public static final String WDJ_ACCOUNT_TELEPHONE_VALIDATED = "WDJ_ACCOUNT_TELEPHONE_VALIDATED";

  public static final String WDJ_ACCOUNT_UID = "WDJ_ACCOUNT_UID";
  public static final String WDJ_ACCOUNT_USERNAME = "WDJ_ACCOUNT_USERNAME";
  public static final String WDJ_ACCOUNT_COMPLETED = "WDJ_ACCOUNT_COMPLETED";
  public static final String WDJ_ACCOUNT_REGISTER_SOURCE = "WDJ_ACCOUNT_REGISTER_SOURCE";

  public static final String WDJ_ACCOUNT_SAVE_ACCOUNT = "WDJ_ACCOUNT_SAVE_ACCOUNT";
  public static final String WDJ_ACCOUNT_OPERATION = "WDJ_ACCOUNT_OPERATION";
  public static final String WDJ_ACCOUNT_GET_ACCOUNT = "WDJ_ACCOUNT_GET_ACCOUNT";
  public static final String WDJ_ACCOUNT_LOGOUT_ACCOUNT = "WDJ_ACCOUNT_LOGOUT_ACCOUNT";

  /**
   * Shared integer bounds; whether a check treats them as inclusive is decided by the code that
   * reads them.
   */
  public static final int MIN_LENGTH = 8;
  public static final int MAX_LENGTH = 50;

  /**
   * Ordinals run LOGIN 0, REGISTER 1, FORGET_PASSWORD 2, USER_LEGAL 3, the same as in
   * FiveAccountParamConstants.
   */
  public enum FragmentType {
    LOGIN, REGISTER, FORGET_PASSWORD, USER_LEGAL
  }

  public enum FinishType {
    /**
     * Ten values: WECHAT_LOGIN is 7, CANCEL 8 and RESET_PASSWORD 9, so this enum's ordinals differ
     * from FiveAccountParamConstants.FinishType after RENREN_LOGIN.
     */
    AUTO_LOGIN, LOGIN, TEL_REGISTER, EMAIL_REGISTER, QQ_LOGIN, SINA_LOGIN, RENREN_LOGIN, WECHAT_LOGIN, CANCEL, RESET_PASSWORD
  }

}
