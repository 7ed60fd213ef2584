/*
 * Runs an API request on the Pool.NET dispatcher, then passes the result and the context's current
 * value to the callback; a null result means the callback is not called.
 */
package com.brarofen.api

import kotlinx.coroutines.withContext

class AsyncApiOrNullCallback<T, C : Any> constructor(val context: PoolContext<C>, val callback: (T, C) -> Unit, val request: ApiRequest) {
    suspend inline fun <reified R : T> invokeSuspend() {
        val result = withContext(Pool.NET) {
            AsyncApiOrNullRequest(context, request).invokeSuspend<R>()
        }

        if (result != null) {
            try {
                // Any exception the callback throws is printed and swallowed, so it never reaches
                // the caller.
                callback(result, context.get())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
