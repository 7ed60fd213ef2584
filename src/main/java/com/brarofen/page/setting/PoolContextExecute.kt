package com.brarofen.page.setting

import com.brarofen.api.ApiRequest
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.api.buildUrl
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException

/**
 * Fetches request's URL off the main thread and gives its body as text; throws when the call
 * fails or the server does not answer 2xx.
 */
suspend fun PoolContext<*>.execute(request: ApiRequest): String = withContext(Pool.NET) {
    val res = request.requestClient.newCall(Request.Builder().url(request.buildUrl()).build()).execute()
    res.use {
        if (!it.isSuccessful) throw IOException("${request.buildUrl()} -> ${it.code}")
        it.body!!.string()
    }
}
