package com.brarofen.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Returns a block for a coroutine launcher. A null result, from a dead context, a failed request
 * or a null payload, skips the callback. Callback exceptions are printed and not rethrown.
 */
inline fun <reified T, C : Any> ApiRequest.asyncApiOrNull(
    c: PoolContext<C>,
    noinline callback: (T, C?) -> Unit
): suspend CoroutineScope.() -> Unit = {
    // The request runs on the network pool and is skipped once the context is gone
    val result = withContext(Pool.NET) {
        if (!c.alive) null else requestApiOrNull<T>()
    }
    if (result != null) {
        try {
            callback(result, c.get())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
