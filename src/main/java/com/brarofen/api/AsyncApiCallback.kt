package com.brarofen.api

import kotlinx.coroutines.withContext

internal class AsyncApiCallback(
        internal val context: PoolContext<*>,
        callback: (ApiResult, Any?) -> Unit,
        internal val request: ApiRequest
) {

    private val callback: (ApiResult, Any?) -> Unit
    init {
        this.callback = callback
    }

    /**
     * Exceptions thrown by the callback are caught and printed, so they never reach the caller.
     */
    suspend fun run() {
        // The request itself runs on the network pool; the callback runs back on the caller's context.
        val result = withContext(Pool.NET) { AsyncApiRequest(this@AsyncApiCallback).invoke() }
        try {
            // A null result means the context was no longer alive, so the callback is skipped.
            if (result != null) {
                callback.invoke(result, context.get())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
