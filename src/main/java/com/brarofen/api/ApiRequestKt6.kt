/*
 * Sends one HTTP call for an ApiRequest and hands the parsed ApiResult, together with the current
 * value from a PoolContext, to a callback. invokeSuspend calls net, which moves to Pool.NET,
 * checks context.alive both before and after the call, and picks GET or POST by request.method.
 * Both request builders turn HTTP failures and thrown errors into an ApiResult with ok = false and
 * an ErrorInfo. The callback therefore gets a result whenever the context stays alive, and any
 * exception it throws is printed, not rethrown.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import kotlinx.coroutines.withContext

import org.jetbrains.anko.error
import org.jetbrains.anko.info

import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request

internal class ApiRequestKt6<C : Any>(private val context: PoolContext<C>,
                                      private val callback: (ApiResult, C?) -> Unit,
                                      private val request: ApiRequest) {

    /**
     * withContext in net returns to the caller's dispatcher, so the callback runs there; a null
     * from net means the context died and the callback is skipped.
     */
    suspend fun invokeSuspend() {
        val result = net()
        if (result != null) {
            try {
                // context.get() may yield null, which is why the callback takes C?.
                callback.invoke(result, context.get())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Runs the request on the network pool; the result is dropped once the context is no longer alive
    private suspend fun net() = withContext(Pool.NET) {
        if (context.alive) {
            // Every method other than GET goes through postRequest.
            if (request.method == Method.GET) {
                getRequest(request)
            } else {
                postRequest(request)
            }.takeIf { context.alive }
        } else null
    }

    private suspend fun getRequest(request: ApiRequest): ApiResult {
        try {
            val url = buildUrl(request)
            val okRequest = Request.Builder().url(url).build()
            // 网络请求
            val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(okRequest))
            request.info("get request finish, $okRequest -> $response")
            // A non-2xx response is closed without reading its body and is reported as
            // network_error.
            if (!response.isSuccessful) {
                response.close()
                return ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "无法访问服务")
                }
            }

            return if (response.isSuccessful) {
                ApiResult.jsonParser.fromJson(response.body?.string(), ApiResult::class.java)
            } else {
                ApiResult().apply {
                    ok = false
                    error = ErrorInfo("request_error", "网络错误")
                }
            }
        } catch (th: Throwable) {
            request.error("get request error", th)
            return ApiResult().apply {
                ok = false
                error = ErrorInfo("network_error", "请求异常")
            }
        }
    }

    private suspend fun postRequest(request: ApiRequest): ApiResult {
        try {
            val body =
                if (request.body == null) {
                    FormBody.Builder().apply {
                        request.params?.entries?.forEach {
                            add(it.key, it.value)
                        }
                    }.build()
                } else {
                    // With a body, the request is multipart: the body is sent as a file part named
                    // "file", and each param is added as a plain text field.
                    MultipartBody.Builder().apply {
                        setType(MultipartBody.FORM)
                        addFormDataPart("file", "file", request.body)
                        request.params?.entries?.forEach {
                            addFormDataPart(it.key, it.value)
                        }
                    }.build()
                }
            val url = buildUrl(request)
            val okRequest = Request.Builder().post(body).url(url).build()
            // 网络请求
            val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(okRequest))
            request.info("post request finish, $okRequest -> $response")
            if (!response.isSuccessful) {
                response.close()
                return ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "无法访问服务")
                }
            }

            return if (response.isSuccessful) {
                ApiResult.jsonParser.fromJson(response.body?.string(), ApiResult::class.java)
            } else {
                ApiResult().apply {
                    ok = false
                    error = ErrorInfo("request_error", "网络错误")
                }
            }
        } catch (th: Throwable) {
            // Same fallback as getRequest, with only the log message differing.
            request.error("post request error", th)
            return ApiResult().apply {
                ok = false
                error = ErrorInfo("network_error", "请求异常")
            }
        }
    }
}
