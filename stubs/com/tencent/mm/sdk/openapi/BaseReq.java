package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the old WeChat SDK's request (not served anywhere): its transaction names it in the
 * client's answer.
 */
public abstract class BaseReq {
  public String transaction;

  /** Writes the request's fields into the intent sent to the client. */
  void toExtras(Intent intent) {
    intent.putExtra("_wxapi_basereq_transaction", transaction);
  }
}
