/*
 * Switches to Pool.NET to perform the request, then passes the result and context.get() to the
 * callback, printing any exception the callback throws.
 */
package com.brarofen.api

import kotlinx.coroutines.withContext

internal class AsyncApiCoroutine(val context: PoolContext<*>, private val callback: (ApiResult, Any?) -> Unit, val request: ApiRequest) {

    suspend fun invokeSuspend()  {
         val result :ApiResult?= withContext(Pool.NET) {
            val outer = AsyncApiResultCoroutine(this@AsyncApiCoroutine)
            outer.invokeSuspend()
        }

        // A null result means the context stopped being alive, so no callback runs.
        if (result != null) {
            try {
                callback(result, context.get())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
