package com.brarofen.page.payment

import android.app.Activity
import android.widget.Toast
import com.brarofen.api.ApiRequest
import com.brarofen.api.Method
import com.brarofen.api.OrderResponse
import com.brarofen.api.asyncApi
import com.tencent.mm.sdk.openapi.PayReq
import com.tencent.mm.sdk.openapi.WXAPIFactory

/**
 * Creates the order of product productId (/v2/product.createOrder) and hands it to WeChat Pay, whose
 * answer comes back through wxapi/WXPayEntryActivity to CreateOrderActivity as its "result" and
 * "msg" extras. A refused order shows the server's message.
 */
fun createOrder(activity: Activity, productId: Long) {
    val request = ApiRequest.builder("/v2/product.createOrder").apply { method = Method.POST }
        .param("product_id", productId.toString()).build()
    activity.asyncApi<OrderResponse>(request) { result, context ->
        if (context == null) return@asyncApi
        if (!result.ok) {
            Toast.makeText(context, result.error?.desc ?: "下单失败", Toast.LENGTH_SHORT).show()
            return@asyncApi
        }
        val order = result as OrderResponse
        val api = WXAPIFactory.createWXAPI(context, order.appId, true)
        api.registerApp(order.appId)
        api.sendReq(PayReq().apply {
            appId = order.appId
            partnerId = order.partnerId
            prepayId = order.prepayId
            nonceStr = order.nonceStr
            timeStamp = order.timeStamp
            packageValue = order.packageValue
            sign = order.sign
        })
    }
}
