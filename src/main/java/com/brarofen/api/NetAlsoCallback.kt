/*
 * Runs an API request within Pool.NET, then, back on the caller's context, hands any non-null
 * result and the context's value to a callback, printing rather than rethrowing its exceptions.
 */
package com.brarofen.api

import kotlinx.coroutines.withContext

suspend fun netAlsoCallback(context: PoolContext<*>, callback: (Any?, Any?) -> Unit, request: ApiRequest) {
    withContext(Pool.NET) {
        netAlsoResult(context, request)
    }?.also {
        try {
            callback(it, context.get())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

internal class NetAlsoCallback<C : Any>(val context: PoolContext<C>, private val callback: (ApiResult, C?) -> Unit, val request: ApiRequest) {
  suspend operator fun invoke() {
    val result = withContext(Pool.NET) {
      NetAlsoRequest(this@NetAlsoCallback)()
    }
    if (result == null) return
    try {
      callback(result, context.get())
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
