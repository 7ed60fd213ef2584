package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's handler of what the client sends back (not served anywhere).
 */
public interface IWXAPIEventHandler {
  void onReq(BaseReq req);

  void onResp(BaseResp resp);
}
