package com.brarofen.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brarofen.page.payment.CreateOrderActivity
import com.tencent.mm.sdk.openapi.BaseReq
import com.tencent.mm.sdk.openapi.BaseResp
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import com.tencent.mm.sdk.openapi.WXAPIFactory

/**
 * The screen WeChat Pay answers: hands the payment's answer back to the order screen
 * (CreateOrderActivity, singleTop) as its "result" (paid or not) and "msg" extras, and closes.
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    // Only reads answers, so it registers no app id.
    private val api by lazy { WXAPIFactory.createWXAPI(this, null, true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        startActivity(Intent(this, CreateOrderActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("result", resp.errCode == 0)
            .putExtra("msg", resp.errStr))
        finish()
    }
}
