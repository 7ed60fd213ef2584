package com.brarofen.util

import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.api.buildUrl
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Fetches request off the main thread and gives the answer's payload (its data) read as T; null
 * when the screen is gone, the call fails or the answer is not ok.
 */
suspend inline fun <reified T> PoolContext<*>.load(request: ApiRequest): T? = withContext(Pool.NET) {
    if (!alive) return@withContext null
    try {
        request.requestClient.newCall(Request.Builder().url(request.buildUrl()).build()).execute().use {
            if (!it.isSuccessful) null
            else ApiResult.jsonParser.parse<T>(it.body?.string()).takeIf { r -> r.ok }?.data as T?
        }
    } catch (e: Exception) {
        null
    }
}
