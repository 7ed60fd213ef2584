/*
 * Runs the request's network work on the Pool.NET dispatcher, then passes any non-null result and
 * the context's current value to the callback, printing anything the callback throws.
 */
package com.brarofen.api

import kotlinx.coroutines.withContext

class ApiRequestAsyncApiNetAlso(
    val context: PoolContext<*>,
    private val callback: (ApiResult, Any?) -> Unit,

    val request: ApiRequest
) {

    suspend fun invokeSuspend() {
        val result = withContext(Pool.NET) {
            ApiRequestAsyncApiNetAlsoInner(this@ApiRequestAsyncApiNetAlso).invokeSuspend()
        }
        if (result != null) {
            try {
                callback.invoke(result, context.get())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
