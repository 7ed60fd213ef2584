package com.brarofen.api

/**
 * The order /v2/product.createOrder made: the WeChat Pay request the server signed for it.
 */
class OrderResponse : ApiResult() {
    var appId: String? = null
    var partnerId: String? = null
    var prepayId: String? = null
    var nonceStr: String? = null
    var timeStamp: String? = null
    var packageValue: String? = null
    var sign: String? = null
}
