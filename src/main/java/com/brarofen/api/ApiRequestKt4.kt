package com.brarofen.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Runs [request] on the network pool and hands a non-null result to [callback]
 * together with the value held by [context].
 */
internal fun netTask(
    context: PoolContext<*>,
    callback: (ApiResult, Any?) -> Unit,
    request: ApiRequest
): suspend CoroutineScope.() -> Unit = {
    val result = withContext(Pool.NET, requestBlock(context, request))
    if (result != null) {
        try {
            // The callback runs on the caller's dispatcher, not the network pool, and only when
            // the request returned a result.
            callback(result, context.get())
        } catch (e: Exception) {
            // A throwing callback is logged here so it cannot cancel the enclosing scope.
            e.printStackTrace()
        }
    }
}
