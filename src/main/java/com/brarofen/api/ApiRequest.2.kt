package com.brarofen.api

import android.content.Context
import androidx.fragment.app.Fragment

/**
 *  类描述：封装api请求
 */
inline fun <reified T : ApiResult> Fragment.asyncApi(request: ApiRequest, crossinline callback: (result: ApiResult, container: Fragment?) -> Unit) {
    // The receiver is wrapped in PoolContext rather than captured directly; the callback gets the
    // container as nullable, so it must handle null instead of relying on this receiver.
    Pool.asyncApi<T>(PoolContext(this), request, callback)
}

inline fun <reified T : ApiResult> Context.asyncApi(request: ApiRequest, crossinline callback: (ApiResult, Context?) -> Unit) {
    Pool.asyncApi<T>(PoolContext(this), request, callback)
}

inline fun <reified T : ApiResult> Fragment.asyncApi(crossinline block: ApiRequest.Builder.() -> Unit, crossinline callback: (result: ApiResult, container: Fragment?) -> Unit) {
    // The block only configures a fresh Builder; build() runs once, before the request is handed
    // to Pool.
    ApiRequest.Builder().apply(block).build().let {
        Pool.asyncApi<T>(PoolContext(this), it, callback)
    }
}

inline fun <reified T : ApiResult> Context.asyncApi(crossinline block: ApiRequest.Builder.() -> Unit, crossinline callback: (ApiResult, Context?) -> Unit) {
    ApiRequest.Builder().apply(block).build().let {
        Pool.asyncApi<T>(PoolContext(this), it, callback)
    }
}

/**
 * The whole vararg array goes through as a single batch, and the callback receives one List of
 * results for it.
 */
inline fun <reified T : ApiResult> Fragment.asyncApis(vararg requests: ApiRequest, crossinline callback: (List<ApiResult>, Fragment?) -> Unit) {
    Pool.asyncApis<T>(PoolContext(this), requests, callback)
}

/**
 * T must be reified because Pool.asyncApiOrNull needs the concrete result type; the callback then
 * gets a typed T or null.
 */
inline fun <reified T : ApiResult> Context.asyncApiOrNull(crossinline block: ApiRequest.Builder.() -> Unit, crossinline callback: (T?, Context?) -> Unit) {
    ApiRequest.Builder().apply(block).build().let {
        Pool.asyncApiOrNull<T>(PoolContext(this), it, callback)
    }
}

inline fun <reified T : ApiResult> Context.asyncApiOrNull(request: ApiRequest, crossinline callback: (T?, Context?) -> Unit) {
    Pool.asyncApiOrNull<T>(PoolContext(this), request, callback)
}

/**
 * Both lambdas are crossinline because they are passed on to Pool instead of being called here.
 */
inline fun <T> Fragment.netAlso(crossinline block: () -> T, crossinline callback: (result: T, container: Fragment?) -> Unit) {
    Pool.netAlso(PoolContext(this), block, callback)
}
inline fun <T> Context.netAlso(crossinline block: () -> T, crossinline callback: (result: T, container: Context?) -> Unit) {
    Pool.netAlso(PoolContext(this), block, callback)
}
