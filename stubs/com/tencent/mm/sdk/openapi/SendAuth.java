package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the old WeChat SDK's sign-in request (not served anywhere): the scope and state it
 * asks the WeChat client for.
 */
public class SendAuth {
  public static class Req extends BaseReq {
    public String scope;
    public String state;

    @Override
    void toExtras(Intent intent) {
      super.toExtras(intent);
      intent.putExtra("_wxapi_sendauth_req_scope", scope);
      intent.putExtra("_wxapi_sendauth_req_state", state);
    }
  }
}
