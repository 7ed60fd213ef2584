package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Runs one ApiRequest: the network work happens on Pool.NET, then the callback is invoked with the
 * result and the value of c.get().
 */
class ApiRequestKt5(val c: PoolContext<*>, val callback: (Any, Any?) -> Unit, val requestInlined: ApiRequest) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the network block returns; a null result means the context was not alive,
        // so the callback is skipped.
        val result = withContext(Pool.NET, ApiRequestKt51(this))
        if (result != null) {
            try {
                // A throw from the callback is printed and swallowed, so it never propagates out
                // of the coroutine.
                callback(result, c.get())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/**
 * The network half of ApiRequestKt5; it returns a failed ApiResult instead of throwing, or null if
 * the context is not alive.
 */
class ApiRequestKt51(private val owner: ApiRequestKt5) : suspend (CoroutineScope) -> ApiResult? {

    override suspend fun invoke(scope: CoroutineScope): ApiResult? {
        var apiResult: ApiResult? = null;
        // Checked before any I/O so no request is sent for a context that is no longer alive.
        if (!owner.c.alive) {
            return null
        }
        val request = owner.requestInlined
        if (request.method == Method.GET) {
            apiResult = try {
                val builder = Request.Builder()
                builder.url(buildUrl(request))
                val request2 = builder.build()
                // Blocking call; the enclosing withContext keeps it on Pool.NET rather than the
                // caller's dispatcher.
                val execute = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(request2))
                logDebug(request, "get request finish, $request2 -> $execute")
                execute.close()
                if (!execute.isSuccessful) {
                    ApiResult().apply {
                        this.ok = false
                        this.error = ErrorInfo("network_error", "无法访问服务")
                    }
                } else if (!execute.isSuccessful) {
                    ApiResult().apply {
                        this.ok = false
                        this.error = ErrorInfo("request_error", "网络错误")
                    }
                } else {
                    ApiResult.jsonParser
                    // The result type is only known where this lambda is inlined, so it cannot be parsed here
                    throw UnsupportedOperationException()
                }
            } catch (e: Throwable) {
                // Every Throwable inside the try, including the throw in the parse branch, ends up
                // here as a failed "network_error" result.
                logError(request, "get request error", e)
                ApiResult().apply {
                    this.ok = false
                    this.error = ErrorInfo("network_error", "请求异常")
                }
            }
        } else {
            apiResult = try {
                val build: RequestBody
                // With a body, the request is sent as multipart: the body becomes the "file" part
                // and the params become extra form fields. Without a body, the params are
                // form-encoded.
                if (request.body != null) {
                    val builder3 = MultipartBody.Builder()
                    builder3.setType(MultipartBody.FORM)
                    builder3.addFormDataPart("file", "file", request.body)
                    request.params?.forEach {
                        builder3.addFormDataPart(it.key, it.value)
                    }
                    build = builder3.build()
                } else {
                    val builder4 = FormBody.Builder()
                    request.params?.forEach {
                        builder4.add(it.key, it.value)
                    }
                    build = builder4.build()
                }
                val builder5 = Request.Builder()
                builder5.post(build)
                builder5.url(buildUrl(request))
                val build2 = builder5.build()
                val execute2 = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(build2))
                logDebug(request, "post request finish, $build2 -> $execute2")
                execute2.close()
                if (!execute2.isSuccessful) {
                    ApiResult().apply {
                        this.ok = false
                        this.error = ErrorInfo("network_error", "无法访问服务")
                    }
                } else if (!execute2.isSuccessful) {
                    ApiResult().apply {
                        this.ok = false
                        this.error = ErrorInfo("request_error", "网络错误")
                    }
                } else {
                    ApiResult.jsonParser
                    // The result type is only known where this lambda is inlined, so it cannot be parsed here
                    throw UnsupportedOperationException()
                }
            } catch (e2: Throwable) {
                logError(request, "post request error", e2)
                ApiResult().apply {
                    this.ok = false
                    this.error = ErrorInfo("network_error", "请求异常")
                }
            }
        }
        // Checked again because the context may stop being alive while the request runs, and the
        // callback must not see a stale result.
        if (!owner.c.alive) {
            return null
        }
        return apiResult
    }


}
