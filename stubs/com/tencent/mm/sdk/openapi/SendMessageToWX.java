package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the old WeChat SDK's share request (not served anywhere): a message sent to a chat
 * (scene 0) or the moments timeline (scene 1).
 */
public class SendMessageToWX {

  public static class Req extends BaseReq {
    public WXMediaMessage message;
    public int scene;

    @Override
    void toExtras(Intent intent) {
      super.toExtras(intent);
      intent.putExtra("_wxapi_sendmessagetowx_req_scene", scene);
      if (message != null) {
        message.toExtras(intent);
      }
    }
  }
}
