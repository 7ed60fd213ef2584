package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's answer (not served anywhere): the client's error code (0 for
 * success) and message, and the transaction of the request it answers.
 */
public class BaseResp {
  public int errCode;
  public String errStr;
  public String transaction;

  @Override
  public String toString() {
    return "BaseResp{errCode=" + errCode + ", errStr=" + errStr + ", transaction=" + transaction + "}";
  }
}
