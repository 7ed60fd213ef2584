/*
 * Repeats AccountParamConstants with the same string and int values, without APP_ID, and with a
 * shorter FinishType. Because each value matches, a key taken from either class compares equal
 * under String.equals. Its enums are separate types, though, so they cannot be passed where the
 * AccountParamConstants enums are expected, as in AccountActivity.onAccountFinish.
 */
package com.brarofen.account.constants;

public class FiveAccountParamConstants {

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
   * Same values as in AccountParamConstants: WDJ_AUTH and WDJ_AUHT_PARAM differ only in case and
   * stay distinct keys.
   */
  public static final String WDJ_AUTH = "WDJ_AUTH";
  public static final String SECCODE = "seccode";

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

  public static final String WDJ_SMS_NUM = "106";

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
   * Same bounds, 8 and 50, as AccountParamConstants.
   */
  public static final int MIN_LENGTH = 8;
  public static final int MAX_LENGTH = 50;

  /**
   * Same four screens in the same order, but a different Java type from
   * AccountParamConstants.FragmentType.
   */
  public enum FragmentType {
    LOGIN, REGISTER, FORGET_PASSWORD, USER_LEGAL
  }

  public enum FinishType {
    /**
     * CANCEL has ordinal 7 here but 8 in AccountParamConstants.FinishType, where 7 is
     * WECHAT_LOGIN. Converting by ordinal would turn CANCEL into WECHAT_LOGIN, while converting
     * with name() and valueOf keeps it CANCEL; RESET_PASSWORD and WECHAT_LOGIN have no match here.
     */
    AUTO_LOGIN, LOGIN, TEL_REGISTER, EMAIL_REGISTER, QQ_LOGIN, SINA_LOGIN, RENREN_LOGIN, CANCEL
  }

}
