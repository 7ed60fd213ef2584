package com.brarofen.api

import kotlinx.coroutines.withContext

/**
 * Holds the request and callback until start runs the request on the network pool.
 */
class ApiRequestNetAlso(private val context: PoolContext<*>, private val callback: ((ApiResult, Any?) -> Any?), private val request: ApiRequest) {
    suspend fun start() {
        // the request itself runs on the network pool; its result is handed on to the callback
        val netResult = withContext(Pool.NET) {
            ApiRequestNetAlsoResult(context, request).invokeSuspend()
        }
        resume(netResult)
    }

    /**
     * A null result means the context died, so the callback is skipped; callback exceptions are
     * printed and not rethrown.
     */
    fun resume(netResult: ApiResult?) {
        if (netResult == null) return
        try {
            callback(netResult!!, context.get())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
