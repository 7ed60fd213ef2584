/*
 * Wraps one WeChat API handle, registered with the app id at construction, and sends text, image
 * or webpage messages to a chat session or to moments. Each public share method builds the media
 * object and passes it to shareToSession or shareToMoments. Those two fill a WXMediaMessage with
 * title, description and thumbnail bytes and send a request. Each request's transaction string is
 * "session" or "moment", a colon and the current millis, and the static getShareType reads that
 * prefix back to tell which target a response came from.
 */
package com.brarofen.ripple.wxapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.brarofen.api.proto.SharePlatformEnum;
import com.brarofen.base.log.Log;
import com.brarofen.ripple.RippleApplication;

public class WeChatClient {
  private static final String API_ID = "YOUR_WECHAT_APP_ID";
  /**
   * Minimum client API level at which shareToMoments asks for the timeline scene.
   */
  private static final int SUPPORT_TIMELINE_VERSION = 0x21020001;
  /**
   * getShareType tests only for this prefix, so every other prefix reads back as moments.
   */
  private static final String TYPE_SESSION = "session";
  private static final String TYPE_MOMENT = "moment";
  private static final String TAG = Log.tag(WeChatClient.class);

  /**
   * Created and registered once in the constructor. Every send and query on this instance goes
   * through it.
   */
  private IWXAPI api;

  public WeChatClient() {
    // Uses the application instance rather than a caller's context, so a client can be built
    // without an Activity.
    api = WXAPIFactory.createWXAPI(RippleApplication.getInstance(), API_ID, true);
    api.registerApp(API_ID);
  }

  public boolean isAppInstalled() {
    return api.isWXAppInstalled();
  }

  /**
   * Text shares send an empty title. The description and imageData go into the message's
   * description and thumbnail.
   */
  public void shareTextToSession(String description, String content, byte[] imageData) {
    WXTextObject textObj = new WXTextObject();
    textObj.text = content;
    shareToSession("", description, imageData, textObj);
  }

  public void shareTextToMoments(String description, String content, byte[] imageData) {
    WXTextObject textObj = new WXTextObject();
    textObj.text = content;
    shareToMoments("", description, imageData, textObj);
  }

  public void shareImageToSession(String title, String description, byte[] imgData, Bitmap bitmap) {
    WXImageObject imageObj = new WXImageObject(bitmap);
    shareToSession(title, description, imgData, imageObj);
  }

  public void shareImageToMoments(String title, String description, byte[] imgData, Bitmap bitmap) {
    WXImageObject imageObj = new WXImageObject(bitmap);
    shareToMoments(title, description, imgData, imageObj);
  }

  public void shareUrlToSession(String subject, String description, byte[] imageData, String url) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;
    shareToSession(subject, description, imageData, webpage);
  }

  public void shareUrlToMoments(String subject, String description, byte[] imageData, String url) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;
    shareToMoments(subject, description, imageData, webpage);
  }

  /**
   * For example, WECHAT_SESSION at millis 1700 gives "session:1700". Any other platform value, not
   * only WECHAT_MOMENT, gives "moment:1700".
   */
  private static String buildTransaction(SharePlatformEnum.SharePlatform shareType) {
    boolean isSession = shareType == SharePlatformEnum.SharePlatform.WECHAT_SESSION;
    return String.format("%s:%d", isSession ? TYPE_SESSION : TYPE_MOMENT, System.currentTimeMillis());
  }

  /**
   * A null transaction throws. Any string that does not start with "session" maps to
   * WECHAT_MOMENT.
   */
  public static SharePlatformEnum.SharePlatform getShareType(String transaction) {
    return transaction.startsWith(TYPE_SESSION) ? SharePlatformEnum.SharePlatform.WECHAT_SESSION : SharePlatformEnum.SharePlatform.WECHAT_MOMENT;
  }

  /**
   * Parses the text after the first '#'. With no '#', indexOf returns -1, so the whole string goes
   * to Long.valueOf, which throws NumberFormatException if that string is not a number.
   */
  public static long getModelId(String transaction) {
    int idx = transaction.indexOf("#");
    return Long.valueOf(transaction.substring(idx + 1));
  }

  public IWXAPI getApi() {
    return api;
  }

  public boolean openWechat() {
    return api.openWXApp();
  }

  /**
   * Builds a fresh message and request on each call, and leaves scene at its default, unlike
   * shareToMoments.
   */
  public void shareToSession(String subject, String description, byte[] imageData, WXMediaMessage.IMediaObject mediaObject) {
    Log.d(TAG, "share to friend");
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = mediaObject;
    msg.thumbData = imageData;
    msg.title = subject;
    msg.description = description;
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction(SharePlatformEnum.SharePlatform.WECHAT_SESSION);
    req.message = msg;
    api.sendReq(req);
  }

  /**
   * Uses the same message fields as shareToSession. Only the transaction prefix and the scene
   * check below differ.
   */
  public void shareToMoments(String subject, String description, byte[] imageData, WXMediaMessage.IMediaObject mediaObject) {
    Log.d(TAG, "share to moments");
    WXMediaMessage msg = new WXMediaMessage();
    msg.thumbData = imageData;
    msg.mediaObject = mediaObject;
    msg.title = subject;
    msg.description = description;
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction(SharePlatformEnum.SharePlatform.WECHAT_MOMENT);
    req.message = msg;
    // The timeline scene is requested only when the installed client's API level is at or above
    // SUPPORT_TIMELINE_VERSION. On older clients, scene keeps its default, even though the
    // transaction still says "moment".
    if (api.getWXAppSupportAPI() >= SUPPORT_TIMELINE_VERSION) {
      // timeline scene
      req.scene = 1;
    }
    api.sendReq(req);
  }
}
