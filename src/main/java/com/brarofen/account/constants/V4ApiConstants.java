/*
 * Holds the server addresses used by the account code: API endpoints, mostly under the v4 path,
 * plus web pages. Some strings are complete, some are templates filled by String.format through
 * %s, and some end in an open query parameter whose value the caller appends. A caller must know
 * which kind it holds: formatting a string without %s leaves it unchanged, and appending to a
 * complete one yields a different address. The class cannot be instantiated.
 */
package com.brarofen.account.constants;

public class V4ApiConstants {

  public static final String ACCOUNT_SMS_PROGRESS =
      "https://account.brarofen.com/v4/api/register/sms/progress";

  public static final String ACCOUNT_SMS_KEY =
      "https://account.brarofen.com/v4/api/register/sms/key";

  public static final String REGISTER_URL = "https://account.brarofen.com/v4/api/register";
  public static final String LOGIN_URL = "https://account.brarofen.com/v4/api/login";
  public static final String FIND_PASSWORD_URL =
      "https://account.brarofen.com/v4/api/findpassword";
  public static final String RESET_PASSWORD_URL =
      "https://account.brarofen.com/v4/api/resetpassword";
  public static final String LOGOUT_URL = "https://account.brarofen.com/v4/api/logout";
  public static final String MODIFY_PASSWORD_URL =
      "https://account.brarofen.com/v4/api/modifypassword";
  /**
   * Ends in an open uid parameter, so the caller appends the user id directly to this string.
   */
  public static final String AVATAR_URL = "https://account.brarofen.com/avatar.php?uid=";
  public static final String CAPTCHA_URL = "https://account.brarofen.com/v4/api/seccode";
  public static final String CHECK_USERNAME_URL =
      "https://account.brarofen.com/v4/api/isUsernameExisted";

  public static final String PROFILE_URL = "https://account.brarofen.com/v4/api/profile";

  /**
   * One %s fills the last path segment: String.format with "nick" yields the profile address
   * ending in profile/nick.
   */
  public static final String EDIT_PROFILE_ITEM_URL =
      "https://account.brarofen.com/v4/api/profile/%s";
  public static final String CHANGE_PASSWORD_ACCOUNT_URL =
      "https://account.brarofen.com/v4/api/profile/password";
  public static final String SECURITY_CHANGE_PASSWORD_ACCOUNT_URL =
      "https://account.brarofen.com/v4/api/security/modifypassword";
  public static final String ACTIVE_ACCOUNT_URL =
      "https://account.brarofen.com/v4/api/activation/initialization";
  public static final String VERIFY_ACTIVE_ACCOUNT_CODE_URL =
      "https://account.brarofen.com/v4/api/activation/validation";
  public static final String ACTIVE_TEL_URL =
      "https://account.brarofen.com/v4/api/activation/telephone";

  public static final String CHECK_VERIFICATION_URL =
      "https://account.brarofen.com/v4/api/verification/check";
  public static final String SEND_VERIFICATION_URL =
      "https://account.brarofen.com/v4/api/verification/send";
  public static final String CONFIRM_VERIFICATION_URL =
      "https://account.brarofen.com/v4/api/verification/confirm";

  /**
   * These web pages use plain http, unlike the https API endpoints above.
   */
  public static final String HOME_PAGE = "http://www.brarofen.com";
  public static final String MOBILE_HOME_PAGE = "http://m.brarofen.com";
  /**
   * Built from HOME_PAGE when the class loads; the #find fragment stays last, after the query
   * string.
   */
  public static final String FORGET_PASSWORD = HOME_PAGE + "/account/?source=p3#find";
  /**
   * String.format inserts the username value before #find, so the fragment still ends the address.
   */
  public static final String FORGET_PASSWORD_WITH_USERNAME =
      HOME_PAGE + "/account/?source=p3&username=%s#find";
  /**
   * The %s sits right after source=p3, so the inserted text must begin with & to form another
   * parameter: "&username=a" gives source=p3&username=a#find, and an empty string gives the same
   * address as FORGET_PASSWORD.
   */
  public static final String FORGET_PASSWORD_FRAGMENT_URL = HOME_PAGE + "/account/?source=p3%s#find";

  /**
   * Ends in an open platid parameter that the caller appends.
   */
  public static final String UNBIND_ACCOUNT_URL =
      "https://account.brarofen.com/v4/api/social/unbind?platid=";
  public static final String BIND_ACCOUNT_URL =
      "https://account.brarofen.com/v4/api/bindAccount";
  public static final String CHECK_NEED_RESET_PASSWORD_URL =
      "https://account.brarofen.com/v4/api/needresetpassword";
  public static final String UPLOAD_AVATAR_URL =
      "https://account.brarofen.com/v4/api/avatar";
  public static final String COMPLETE_PROFILE_URL =
      "https://account.brarofen.com/v4/api/completeProfile";
  /**
   * Both OAuth endpoints are complete addresses with no placeholders.
   */
  public static final String SINA_SSO_AUTH = "https://account.brarofen.com/v4/api/oauth/sina";
  public static final String WECHAT_SSO_AUTH = "https://account.brarofen.com/v4/api/oauth/wechat";
  public static final String ACCOUNT_USER_LEGAL_URL = "http://www.brarofen.com/terms";

  /**
   * Uses the v1 path and already carries its query, so nothing is appended.
   */
  public static final String UNBIND_URL =
      "https://account.brarofen.com/v1/wandoujia?do=unbind";

  /**
   * One %s fills a path segment.
   */
  public static final String SOCIAL_WDJ_URL = "https://account.brarofen.com/web/oauth2/%s/login";
  /**
   * Two %s placeholders filled in order: the first becomes the path segment and the second the
   * auth query value.
   */
  public static final String SOCIAL_WDJ_BIND_URL = "https://account.brarofen.com/web/oauth2/%s/login?auth=%s";

  /**
   * A private constructor means the class is used only through its static fields.
   */
  private V4ApiConstants() {}

}
