package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the old WeChat SDK's WeChat Pay request (not served anywhere): the order the app's
 * server made, signed, for the WeChat client to pay. Without a WeChat client the stand-in answers it
 * unpaid (see {@link WXAPIFactory}).
 */
public class PayReq extends BaseReq {
  public String appId;
  public String partnerId;
  public String prepayId;
  public String nonceStr;
  public String timeStamp;
  public String packageValue;
  public String sign;

  @Override
  void toExtras(Intent intent) {
    super.toExtras(intent);
    intent.putExtra("_wxapi_payreq_appid", appId);
    intent.putExtra("_wxapi_payreq_partnerid", partnerId);
    intent.putExtra("_wxapi_payreq_prepayid", prepayId);
    intent.putExtra("_wxapi_payreq_noncestr", nonceStr);
    intent.putExtra("_wxapi_payreq_timestamp", timeStamp);
    intent.putExtra("_wxapi_payreq_packagevalue", packageValue);
    intent.putExtra("_wxapi_payreq_sign", sign);
  }
}
