package com.brarofen.api

import kotlinx.coroutines.withContext

suspend fun netAlsoCallback(context: PoolContext, callback: (Any?, Any?) -> Unit, request: ApiRequest) {
    withContext(Pool.NET) {
        netAlsoResult(context, request)
    }?.also {
        try {
            // Callback exceptions are printed and swallowed so they never reach the caller.
            callback(it, context.get())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
