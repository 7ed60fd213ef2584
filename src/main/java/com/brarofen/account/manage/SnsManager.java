/*
 * Holds app credentials for Sina and WeChat sign-in. On construction it builds the WeChat SDK API
 * client and registers the app id with it. The no-argument constructor uses the default constants.
 */
package com.brarofen.account.manage;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brarofen.account.helper.AccountHelper;

public class SnsManager {

  public static final String SINA_CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
  public static final String SINA_REDIRECT_URL =
      "http://account.example/v1/user/?do=platform_sina";
  /**
   * Comma-separated permission scopes, joined by string concatenation at compile time.
   */
  public static final String SINA_SCOPE =
      "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,"
          + "friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog,"
          + "invitation_write";

  public static final String WECHAT_API_ID = "YOUR_WECHAT_APP_ID";
  /**
   * Fixed state and scope values for WeChat authorization.
   */
  public static final String WECHAT_STATE = "wdj_account_sdk_android";
  public static final String WECHAT_SCOPE = "snsapi_userinfo";

  private String sinaConsumerKey;

  private String wechatApiId;

  private IWXAPI wxapi;

  public SnsManager() {
    this(SINA_CONSUMER_KEY, WECHAT_API_ID);
  }

  public SnsManager(String sinaKey, String api) {
    this.sinaConsumerKey = sinaKey;
    this.wechatApiId = api;
    try {
      // Reads the context stored by AccountHelper.init, so init should run first. Any exception is
      // printed and swallowed, so getWxapi may return null.
      wxapi = WXAPIFactory.createWXAPI(AccountHelper.getAppContext(), wechatApiId, true);
      wxapi.registerApp(wechatApiId);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getSinaAppId() {
    return sinaConsumerKey;
  }

  public String getWechatAppId() {
    return wechatApiId;
  }

  public IWXAPI getWxapi() {
    return wxapi;
  }

}
