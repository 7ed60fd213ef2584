package com.brarofen.api

import kotlinx.coroutines.withContext

class NetCallback<C : Any>(
  val context: PoolContext<C>,
  private val callback: (ApiResult, C?) -> Unit,
  val request: ApiRequest
) {
  // Runs the request on the network dispatcher and hands a non-null result to the callback.
  suspend operator fun invoke() {
    val response = withContext(Pool.NET) {
      NetRequestBody(this@NetCallback)()
    }

    // A null response means the context died, so the callback is skipped.
    if (response != null) {
      // Callback exceptions are printed and swallowed so they never escape the coroutine.
      try {
        callback(response, context.get())
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }
}
