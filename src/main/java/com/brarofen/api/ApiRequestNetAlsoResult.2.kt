/*
 * Sends the HTTP request held by the outer ApiRequestNetAlso and turns the outcome into an
 * ApiResult, running only while the outer pool context is alive. invoke makes a copy bound to the
 * same outer object through create and runs invokeSuspend once. GET sends the URL from buildUrl.
 * Every other method posts a multipart body when a file body is present, or else a form body of
 * the params. Failed status codes and thrown errors become an ApiResult with ok false and an
 * ErrorInfo. The result is returned only if the context is still alive afterwards, and null is
 * returned otherwise.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import r.a.a.a.g1.l.w0

class ApiRequestNetAlsoResult(val outer: ApiRequestNetAlso, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<in ApiResult?>, Any?>  {
    var label = 0
    var p: CoroutineScope? = null

    public override fun invoke(p1: CoroutineScope, p2: Continuation<in ApiResult?>): Any? {
        return (create(p1, p2) as ApiRequestNetAlsoResult).invokeSuspend(Result.success(Unit))
    }

    public override fun create(`value`: Any?, completion: Continuation<*>): Continuation<Unit> {
        val result = ApiRequestNetAlsoResult(outer, completion as Continuation<Any?>)
        result.p = value as CoroutineScope?
        return result as Continuation<Unit>
    }

    override fun invokeSuspend(p1: Result<Any?>):Any? {
        // The body runs to completion in a single call, so only label 0 is valid, and any other
        // label means the coroutine was resumed without being invoked.
        if (label != 0) {
            throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Rethrows a failure passed into the first resume before any network work starts.
        p1.getOrThrow()
        // A dead context skips the request entirely, and control falls through to the null return.
        if (this.outer.context.alive) {
            val request = outer.request
            val result = if (request.method == Method.GET) {
                try {
                    val httpRequest = Request.Builder().url(buildUrl(request)).build()
                    // execute blocks the calling thread until the response arrives or the call
                    // fails.
                    val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                    w0.e0(request, "get request finish, $httpRequest -> $response", null, 2)
                    // isSuccessful covers codes 200 to 299. A 404, for example, closes the
                    // response to free its connection and yields ok false with the code
                    // "network_error".
                    if (!response.isSuccessful) {
                        response.close()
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
                        ApiResult.jsonParser
                        // This copy cannot parse into the caller's type, so it never completes.
                        throw NullPointerException()
                    }
                } catch (t: Throwable) {
                    // Any Throwable raised in the try block lands here, so this path ends in an
                    // ok-false ApiResult with "network_error" rather than propagating.
                    w0.I(request, "get request error", t)
                    val `$this$result$iv` = ApiResult().apply {
                        ok = false
                    }
                    val `validate$iv` = ErrorInfo("network_error", "请求异常")
                    `$this$result$iv`.setError(`validate$iv`)
                    `$this$result$iv`
                }
            } else {
                try {
                    // A non-null file body selects multipart/form-data, with the file under part
                    // name "file" and each param as an extra text part. Otherwise the params are
                    // url-encoded, so params {a=1} give "a=1", and null params give an empty body.
                    val body: RequestBody = if (request.body != null) {
                        val builder = MultipartBody.Builder()
                        builder.setType(MultipartBody.FORM)
                        builder.addFormDataPart("file", "file", request.body!!)
                        val params = request.params
                        if (params != null) {
                            for ((key, value) in params) {
                                builder.addFormDataPart(key, value)
                            }
                        }
                        builder.build()
                    } else {
                        val builder = FormBody.Builder()
                        val params = request.params
                        if (params != null) {
                            for ((key, value) in params) {
                                builder.add(key, value)
                            }
                        }
                        builder.build()
                    }
                    // Every method other than GET is sent as POST, whatever request.method holds.
                    val httpRequest = Request.Builder().post(body).url(buildUrl(request)).build()
                    val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                    w0.e0(request, "post request finish, $httpRequest -> $response", null, 2)
                    // Same status handling as the GET path: a code outside 200 to 299 closes the
                    // response and reports "network_error".
                    if (!response.isSuccessful) {
                        response.close()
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
                        ApiResult.jsonParser
                        // This copy cannot parse into the caller's type, so it never completes.
                        throw NullPointerException()
                    }
                } catch (t: Throwable) {
                    // Mirrors the GET catch: any Throwable in the POST path yields ok false with
                    // "network_error".
                    w0.I(request, "post request error", t)
                    val `$this$result$iv` = ApiResult().apply {
                        ok = false
                    }
                    val `validate$iv` = ErrorInfo("network_error", "请求异常")
                    `$this$result$iv`.setError(`validate$iv`)
                    `$this$result$iv`
                }
            }
            // Liveness is checked again after the blocking call, so a context that died during the
            // request receives null instead of the result.
            if (this.outer.context.alive) {
                return result
            }

        }
        return null
    }
}
