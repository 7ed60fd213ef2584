package com.brarofen.account

import android.content.BroadcastReceiver
import android.content.Context
import com.tencent.mm.sdk.openapi.SendAuth
import com.tencent.mm.sdk.openapi.WXAPIFactory

/**
 * The WeChat sign-in of a screen: hands an auth request to the WeChat client (WeChat SDK); the
 * client's answer comes back to the receiver the screen registers, which it unregisters when it goes.
 */
class WechatContext(@JvmField val context: Context) {
    @JvmField
    var receiver: BroadcastReceiver? = null

    /** Asks the WeChat client to sign in; false when no WeChat client takes the request. */
    fun sendAuth(): Boolean {
        val api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        if (!api.registerApp(APP_ID)) return false
        return api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "login"
        })
    }

    companion object {
        /** The app id the reader's requests carry (ApiRequest's common "app_id"). */
        const val APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
