/*
 * Runs an ApiRequest on the Pool.NET dispatcher and hands the result to a callback. ApiRequestKt5
 * is the coroutine body: it switches to Pool.NET and runs ApiRequestKt51, which reads the context
 * and request from its owner. The worker checks c.alive before and after the network call and
 * returns null to drop the result, and the outer class calls back only on a non-null result. A GET
 * sends only the URL. Any other method posts a multipart or form body. A non-2xx status or any
 * thrown error becomes an ApiResult with ok = false and an ErrorInfo.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Implementing a suspend function type lets an instance be launched as a coroutine block; c
 * supplies the alive flag and the value passed as the callback's second argument.
 */
class ApiRequestKt5(val c: PoolContext<*>, val callback: (Any, Any?) -> Unit, val requestInlined: ApiRequest) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The coroutine suspends here until the blocking HTTP work on Pool.NET finishes.
        val result = withContext(Pool.NET, ApiRequestKt51(this))
        // Null means the context was no longer alive, so the callback is skipped.
        if (result != null) {
            // Exceptions thrown by the callback are printed and swallowed, so they never propagate
            // out of the coroutine.
            try {
                callback(result, c.get())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

class ApiRequestKt51(private val owner: ApiRequestKt5) : suspend (CoroutineScope) -> ApiResult? {

    override suspend fun invoke(scope: CoroutineScope): ApiResult? {
        var apiResult: ApiResult? = null;
        // Returning early here avoids a network call for a context that is already dead.
        if (!owner.c.alive) {
            return null
        }
        val request = owner.requestInlined
        if (request.method == Method.GET) {
            apiResult = try {
                val builder = Request.Builder()
                builder.url(buildUrl(request))
                val httpRequest = builder.build()
                // The call executes synchronously through the Firebase Performance wrapper, which
                // records network metrics around Call.execute.
                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                logDebug(request, "get request finish, $httpRequest -> $response")
                response.close()
                // isSuccessful is false for any status outside 200..299, for example 404 or 500.
                if (!response.isSuccessful) {
                    ApiResult().apply {
                        this.ok = false
                        this.error = ErrorInfo("network_error", "无法访问服务")
                    }
                } else if (!response.isSuccessful) {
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
                // Any Throwable from building, executing or logging the request ends up as a
                // failed result.
                logError(request, "get request error", e)
                ApiResult().apply {
                    this.ok = false
                    this.error = ErrorInfo("network_error", "请求异常")
                }
            }
        } else {
            apiResult = try {
                val body: RequestBody
                // With a body, the request is multipart: a part named "file" with file name
                // "file", then each param as a text part; null params leave only the file part.
                if (request.body != null) {
                    val multipartBuilder = MultipartBody.Builder()
                    multipartBuilder.setType(MultipartBody.FORM)
                    multipartBuilder.addFormDataPart("file", "file", request.body)
                    request.params?.forEach {
                        multipartBuilder.addFormDataPart(it.key, it.value)
                    }
                    body = multipartBuilder.build()
                } else {
                    // Without a body, params are sent url-encoded, and null params give an empty
                    // form.
                    val formBuilder = FormBody.Builder()
                    request.params?.forEach {
                        formBuilder.add(it.key, it.value)
                    }
                    body = formBuilder.build()
                }
                val requestBuilder = Request.Builder()
                // Every method other than GET is sent as a POST.
                requestBuilder.post(body)
                requestBuilder.url(buildUrl(request))
                val httpRequest = requestBuilder.build()
                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                logDebug(request, "post request finish, $httpRequest -> $response")
                response.close()
                if (!response.isSuccessful) {
                    ApiResult().apply {
                        this.ok = false
                        this.error = ErrorInfo("network_error", "无法访问服务")
                    }
                } else if (!response.isSuccessful) {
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
                logError(request, "post request error", e)
                ApiResult().apply {
                    this.ok = false
                    this.error = ErrorInfo("network_error", "请求异常")
                }
            }
        }
        // The context may have died during the request, so it is checked again; null here makes
        // the outer class skip the callback.
        if (!owner.c.alive) {
            return null
        }
        return apiResult
    }


}
