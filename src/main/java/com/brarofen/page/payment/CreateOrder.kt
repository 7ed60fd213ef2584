package com.brarofen.page.payment

import android.app.Activity
import android.util.Log

/**
 * Would create the order of product productId and hand it to the payment service, whose answer
 * comes back to CreateOrderActivity as its "result" extra. The tree names neither the order
 * endpoint nor a payment service, so no order is made and nothing is paid: the purchase, and
 * whatever it would unlock, stays locked.
 */
fun createOrder(activity: Activity, productId: Long) {
    Log.i("CreateOrder", "no order endpoint: product $productId not ordered")
}
