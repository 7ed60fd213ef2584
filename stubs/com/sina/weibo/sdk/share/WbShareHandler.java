package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's share handler (not served anywhere): hands the message to the Weibo
 * client as an ACTION_SEND intent for its package, for a result (the text, or the page's title and
 * link, as EXTRA_TEXT; the thumbnail bytes as an extra). The result's "_weibo_resp_errcode" (0 done,
 * 1 cancelled, else failed) goes to the callback; with no Weibo client the share fails at once.
 */
public class WbShareHandler {
  static final String WEIBO_PACKAGE = "com.sina.weibo";
  static final int REQUEST_SHARE = 765;
  private final Activity activity;

  public WbShareHandler(Activity activity) {
    this.activity = activity;
  }

  public boolean registerApp() {
    return true;
  }

  public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setPackage(WEIBO_PACKAGE);
    intent.setType("text/plain");
    if (message.textObject != null) {
      intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
    } else if (message.mediaObject != null) {
      intent.putExtra(Intent.EXTRA_TEXT, message.mediaObject.title + " " + message.mediaObject.actionUrl);
      intent.putExtra("_weibo_thumb", message.mediaObject.thumbData);
    }
    try {
      activity.startActivityForResult(intent, REQUEST_SHARE);
    } catch (ActivityNotFoundException e) {
      if (activity instanceof WbShareCallback) ((WbShareCallback) activity).onWbShareFail();
    }
  }

  public void doResultIntent(Intent data, WbShareCallback callback) {
    if (data == null) {
      callback.onWbShareCancel();
      return;
    }
    int code = data.getIntExtra("_weibo_resp_errcode", -1);
    if (code == 0) callback.onWbShareSuccess();
    else if (code == 1) callback.onWbShareCancel();
    else callback.onWbShareFail();
  }
}
