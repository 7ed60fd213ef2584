/*
 * Performs the HTTP call for the request held by the outer state machine, blocking the thread that
 * calls invokeSuspend; the outer class runs it inside withContext(Pool.NET). A GET sends only the
 * built URL, and any other method sends a POST whose body is built from req.body and req.params.
 * Each path turns the response, or any thrown Throwable, into an ApiResult. outer.context.alive is
 * checked both before sending and after finishing, and the function returns null whenever it is
 * false.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.CoroutineScope
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import r.a.a.a.g1.l.w0
import kotlin.coroutines.Continuation

internal class ApiRequestKtAsyncApiInlinedNetAlso2Inner1(
    private val outer: ApiRequestKtAsyncApiInlinedNetAlso2,
    completion: Continuation<*>?
) {
    private var label = 0
    private var pScope: CoroutineScope? = null

    fun invokeSuspend(result: Any?): ApiResult? {
        when (label) {
            0 -> {
                // If the context is not alive at entry, nothing is sent and control falls through
                // to the final return null.
                if (outer.context.alive) {
                    val req = outer.request
                    // Every method other than GET takes the POST path below, because this branch
                    // always returns.
                    if (req.method == Method.GET) {
                        return try {
                            val request: Request = Request.Builder()
                                .apply {
                                    url(req.buildUrl())
                                }
                                .build()
                            // execute is a synchronous OkHttp call, so this line waits until the
                            // response or a failure arrives.
                            val response = FirebasePerfOkHttpClient.execute(
                                req.requestClient.newCall(request)
                            )
                            w0.e0(req, "get request finish, $request -> $response", null, 2)
                            // Any non-2xx status gives a "network_error" result without reading the
                            // body; a successful one is parsed.
                            response.use {
                            if (!response.isSuccessful) {
                                ApiResult().apply {
                                    ok = false
                                    error = ErrorInfo("network_error", "无法访问服务")
                                }
                            } else if (!response.isSuccessful) {
                                ApiResult().apply {
                                    ok = false
                                    error = ErrorInfo("request_error", "网络错误")
                                }
                            } else {
                                // A missing body becomes an empty string through orEmpty.
                                // Malformed or empty JSON makes decodeFromString throw, and the
                                // catch below turns that into a network_error result.
                                ApiResult.jsonParser.decodeFromString<ApiResult>(response.body?.string().orEmpty())
                            }
                            }
                        } catch (e: Throwable) {
                            w0.I(req, "get request error", e)
                            // Catching Throwable means failures from building the URL, executing
                            // the call or decoding all end here as the same network_error result.
                            ApiResult().apply {
                                ok = false
                                error = ErrorInfo("network_error", "请求异常")
                            }
                        }.let {
                            // The result is dropped once the context is no longer alive
                            if (outer.context.alive) it else null
                        }
                    }
                    return try {
                        // With a file body, the POST is a multipart form: one part named "file"
                        // with filename "file", then one text part per param. Without one, the
                        // params go as an encoded form. For example, params {a=1, b=2} and no body
                        // give a form with fields a and b.
                        val body = if (req.body != null) {
                            MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart(
                                    "file",
                                    "file",
                                    req.body
                                ).apply {
                                    // Null params add nothing, so the multipart then carries only
                                    // the file part.
                                    req.params?.forEach { (key, value) ->
                                        addFormDataPart(key, value)
                                    }
                                }
                                .build()
                        } else {
                            FormBody.Builder()
                                .apply {
                                    // Null params yield an empty form body, but the request is
                                    // still sent as a POST.
                                    req.params?.forEach { (key, value) ->
                                        add(key, value)
                                    }
                                }.build()
                        }
                        val request: Request = Request.Builder()
                            .post(body)
                            .url(req.buildUrl())
                            .build()
                        val response = FirebasePerfOkHttpClient.execute(
                            req.requestClient.newCall(request)
                        )
                        w0.e0(req, "post request finish, $request -> $response", null, 2)
                        response.use {
                        if (!response.isSuccessful) {
                            ApiResult().apply {
                                ok = false
                                error = ErrorInfo("network_error", "无法访问服务")
                            }
                        } else if (!response.isSuccessful) {
                            ApiResult().apply {
                                ok = false
                                error = ErrorInfo("request_error", "网络错误")
                            }
                        } else {
                            ApiResult.jsonParser.decodeFromString<ApiResult>(response.body?.string().orEmpty())
                        }
                        }
                    } catch (e: Throwable) {
                        w0.I(req, "post request error", e)
                        ApiResult().apply {
                            ok = false
                            error = ErrorInfo("network_error", "请求异常")
                        }
                    }.let {
                        // As on the GET path, a result that finishes after the context died is
                        // discarded as null, so the outer state 1 skips the callback.
                        if (outer.context.alive) it else null
                    }
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Reached only when the context was already not alive at entry.
        return null
    }

    fun create(value: Any?, completion: Continuation<*>): ApiRequestKtAsyncApiInlinedNetAlso2Inner1 {
        val withContext = ApiRequestKtAsyncApiInlinedNetAlso2Inner1(outer, completion)
        withContext.pScope = value as CoroutineScope?
        return withContext
    }

    /**
     * Builds a fresh instance through create and runs its state 0 at once, returning the ApiResult
     * or null.
     */
    operator fun invoke(scope: CoroutineScope, completion: Continuation<*>): Any? {
        return create(scope, completion).invokeSuspend(Unit)
    }
}
