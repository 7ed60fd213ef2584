/*
 * Sends the parent's ApiRequest over HTTP on the request's own client and turns the outcome into
 * an ApiResult. GET requests only build the URL; any other method posts a multipart body with a
 * file part or a form body of params. A successful response goes to ApiResult.jsonParser, while a
 * failed status or any thrown error yields a result with ok false and an ErrorInfo. If the
 * parent's context is no longer alive, it returns null before making any network call.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import d0.FormBody
import d0.MultipartBody
import d0.Request

import r.a.a.a.g1.l.w0
import r.t.Continuation
import r.t.j.a.SuspendLambda

import v.a.CoroutineScope

// request block of asyncApiOrNull: sends the api request and turns the response into a result
class AsyncApiOrNullNetAlsoRequest(
        val parent: AsyncApiOrNullNetAlso,
        completion: Continuation<*>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0
    var scope: CoroutineScope? = null

    override fun invokeSuspend(resultParam: Any?): Any? {
        if (label != 0) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        // The outer block does not pass a null result on to its callback.
        if (!parent.context.alive) return null

        val request = parent.request

        // Only Method.GET takes this branch; every other method falls through to the POST path
        // below.
        if (request.method == Method.GET) {
            try {
                val httpRequest = Request.Builder()
                        .apply { url(buildUrl(request)) }
                        .build()
                // execute blocks the running thread until the response arrives, and
                // FirebasePerfOkHttpClient wraps the call for performance monitoring.
                val httpResponse = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                w0.e0(request, "get request finish, $httpRequest -> $httpResponse", null, 2)
                // A status outside 200–299 closes the response, because its body is never read,
                // and the code returns network_error.
                if (!httpResponse.isSuccessful) httpResponse.close()
                if (!httpResponse.isSuccessful) {
                    return ApiResult().apply {
                        ok = false
                        error = ErrorInfo("network_error", "无法访问服务")
                    }
                }
                // On success, the open response goes to ApiResult.jsonParser.
                return if (httpResponse.isSuccessful) ApiResult.jsonParser(httpResponse)
                else ApiResult().apply {
                    ok = false
                    error = ErrorInfo("request_error", "网络错误")
                }
            } catch (throwable: Throwable) {
                w0.I(request, "get request error", throwable)
                return ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "请求异常")
                }
            }
        }

        try {
            val httpRequest = Request.Builder().apply {
                // A non-null body switches to multipart: with params {a=1}, the request carries a
                // part named file with filename file, then a text part a=1.
                post(if (request.body != null) MultipartBody.Builder().apply {
                    setType(MultipartBody.g)
                    addFormDataPart("file", "file", request.body!!)
                    request.params?.forEach { addFormDataPart(it.key, it.value) }
                }.build() else FormBody.Builder().apply {
                    // Without a body, params are URL-form-encoded, and null params give an empty
                    // form.
                    request.params?.forEach { add(it.key, it.value) }
                }.build())
                // Both body kinds use the same URL from buildUrl.
                url(buildUrl(request))
            }.build()
            val httpResponse = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
            w0.e0(request, "post request finish, $httpRequest -> $httpResponse", null, 2)
            if (!httpResponse.isSuccessful) httpResponse.close()
            if (!httpResponse.isSuccessful) {
                return ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "无法访问服务")
                }
            }
            return if (httpResponse.isSuccessful) ApiResult.jsonParser(httpResponse)
            else ApiResult().apply {
                ok = false
                error = ErrorInfo("request_error", "网络错误")
            }
        } catch (throwable: Throwable) {
            // As in the GET path, errors from building, sending or parsing all end here.
            w0.I(request, "post request error", throwable)
            return ApiResult().apply {
                ok = false
                error = ErrorInfo("network_error", "请求异常")
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(
            value: Any?,
            completion: Continuation<*>
    ): Continuation<Unit> = (AsyncApiOrNullNetAlsoRequest(parent, completion)).apply {
        this.scope = value as CoroutineScope
    } as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p2 must be a Continuation and p1 a CoroutineScope, or one of the casts throws
        // ClassCastException.
        val cont = create(p1, p2 as Continuation<*>) as AsyncApiOrNullNetAlsoRequest
        return cont.invokeSuspend(Unit)
    }
}
