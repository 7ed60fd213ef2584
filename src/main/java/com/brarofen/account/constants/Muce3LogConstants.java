package com.brarofen.account.constants;

public class Muce3LogConstants {
  public static final String LOGIN_FRAGMENT = "login_fragment";
  public static final String ONE_KEY_REG = "login_fragment_one_key_register";
  public static final String INPUT_AGAIN = "input_again";
  public static final String RESET_PASSWORD = "reset_password";

  public static final String ACCOUNT_MODULE = "Account";
  public static final String WDJ_SCHEME = "wdj://";

  public static final String MODIFY_PROFILE_URI = WDJ_SCHEME + "account/modify/profile";
  public static final String SIGNIN_URI = WDJ_SCHEME + "account/signin";
  public static final String SIGNUP_EMAIL_URI = WDJ_SCHEME + "account/signup/email";
  public static final String SIGNUP_MOBILE_URI = WDJ_SCHEME + "account/signup/mobile";
  public static final String FORGOT_URI = WDJ_SCHEME + "account/forgot";
  public static final String FORGOT_EMAIL_URI = FORGOT_URI + "/email";
  public static final String FORGOT_MOBILE_URI = FORGOT_URI + "/mobile";
  public static final String WEBVIEW = WDJ_SCHEME + "account/webview";
  public static final String LOGIN_FAILED = "login_failed_dialog";

  /**
   * A private constructor means the class is used only through its static fields.
   */
  private Muce3LogConstants() {}

}
