/*
 * Performs one blocking HTTP call for an ApiRequest through its OkHttp client, timed by Firebase
 * Performance, and parses the JSON body into an ApiResult. GET sends only the built URL, while
 * other methods post a multipart or form body. Every outcome, failures included, goes through
 * finish, so nothing is returned once the context stops being alive.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.jetbrains.anko.debug
import org.jetbrains.anko.error

suspend fun netAlsoResult(context: PoolContext<*>, request: ApiRequest): ApiResult? {
    // Results are dropped once the context is no longer alive.
    fun finish(result: ApiResult): ApiResult? {
        // Alive is checked again after the call because the context can die while the request is
        // in flight.
        if (context.alive) {
            return result
        }
        return null
    }

    if (context.alive) {
        if (request.method == Method.GET) {
            try {
                val httpRequest = Request.Builder().apply {
                    val url = buildUrl(request)
                    url(url)
                }.build()
                // execute blocks the current thread until the response arrives, which is why
                // callers wrap this in withContext(Pool.NET).
                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                request.debug("get request finish, $httpRequest -> $response")
                // A non-2xx status such as 404 or 500 yields a network_error result without
                // reading the body, and the response is closed first.
                if (!response.isSuccessful) {
                    response.close()
                    return finish(ApiResult().apply {
                        ok = false
                        error = ErrorInfo("network_error", "无法访问服务")
                    })
                }
                if (!response.isSuccessful) {
                    return finish(ApiResult().apply {
                        ok = false
                        error = ErrorInfo("request_error", "网络错误")
                    })
                }
                val json = response.body!!.string()
                val result: ApiResult = ApiResult.jsonParser.fromJson(json, ApiResult::class.java)
                return finish(result)
            } catch (throwable: Throwable) {
                request.error("get request error", throwable)
                return finish(ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "请求异常")
                })
            }
        } else {
            try {
                // With a body, the body becomes the part named file and each param a text part;
                // without one, params go into a URL-encoded form, which is empty when params is
                // null.
                val requestBody: RequestBody = request.body?.let {
                    MultipartBody.Builder().apply {
                        setType(MultipartBody.FORM)
                        addFormDataPart("file", "file", it)
                        request.params?.forEach { (key, value) ->
                            addFormDataPart(key, value)
                        }
                    }.build()
                } ?: FormBody.Builder().apply {
                    request.params?.forEach { (key, value) ->
                        add(key, value)
                    }
                }.build()
                val httpRequest = Request.Builder().post(requestBody).apply {
                    val url = buildUrl(request)
                    url(url)
                }.build()
                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                request.debug("post request finish, $httpRequest -> $response")
                if (!response.isSuccessful) {
                    response.close()
                    return finish(ApiResult().apply {
                        ok = false
                        error = ErrorInfo("network_error", "无法访问服务")
                    })
                }
                if (!response.isSuccessful) {
                    return finish(ApiResult().apply {
                        ok = false
                        error = ErrorInfo("request_error", "网络错误")
                    })
                }
                val json = response.body!!.string()
                val result: ApiResult = ApiResult.jsonParser.fromJson(json, ApiResult::class.java)
                return finish(result)
            } catch (throwable: Throwable) {
                request.error("post request error", throwable)
                return finish(ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "请求异常")
                })
            }
        }
    } else {
        // A dead context gets null rather than a failed result, so no callback runs.
        return null
    }
}
