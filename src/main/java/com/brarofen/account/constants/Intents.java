/*
 * Names the intent extras and the action string used between account screens; each value only
 * needs to match between the code that puts an extra and the code that reads it.
 */
package com.brarofen.account.constants;

public class Intents {

  // extra data pass through intent
  public static final String EXTRA_ACCOUNT_BUNDLE = "account.intent.extra.ACCOUNT_BUNDLE";
  /**
   * The four verification keys share one prefix and differ only in their suffix, so a typo in the
   * suffix silently reads a missing extra.
   */
  public static final String EXTRA_ACCOUNT_VERIFICATION = "account.intent.extra.ACCOUNT_VERIFICATION";
  public static final String EXTRA_ACCOUNT_VERIFICATION_TITLE = "account.intent.extra.ACCOUNT_VERIFICATION_TITLE";
  public static final String EXTRA_ACCOUNT_VERIFICATION_GROUPS = "account.intent.extra.ACCOUNT_VERIFICATION_GROUPS";
  public static final String EXTRA_ACCOUNT_VERIFICATION_GROUP = "account.intent.extra.ACCOUNT_VERIFICATION_GROUP";
  public static final String EXTRA_ACCOUNT_VERIFICATION_TOKEN = "account.intent.extra.ACCOUNT_VERIFICATION_TOKEN";
  public static final String EXTRA_ACCOUNT_PARAMS = "account.intent.extra.ACCOUNT_PARAMS";
  public static final String EXTRA_ACCOUNT_MANAGER_KEY = "account.intent.extra.ACCOUNT_MANAGER_KEY";

  // action for modify account
  public static final String ACCOUNT_MODIFY_SUCCESS = "account.intent.action.MODIFY_SUCCESS";

}
