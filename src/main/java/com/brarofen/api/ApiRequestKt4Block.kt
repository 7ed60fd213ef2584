/*
 * Builds the coroutine body that performs one HTTP call for an ApiRequest and turns the outcome
 * into an ApiResult. GET sends only the built URL, while any other method posts a multipart form
 * when a body is present or a URL-encoded form otherwise. Any Throwable during the call becomes a
 * network_error result instead of propagating. The PoolContext's liveness is checked before the
 * call and again after, so a context that dies mid-request yields null.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.CoroutineScope
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Executes [request] and returns its result, or null when [context] is no longer alive.
 */
internal fun requestBlock(
    context: PoolContext<*>,
    request: ApiRequest
): suspend CoroutineScope.() -> ApiResult? = block@{
    // Returning early skips the network call when its result would be discarded anyway.
    if (!context.alive) {
        return@block null
    }
    val result: ApiResult = if (request.method == Method.GET) {
        try {
            val httpRequest = Request.Builder().url(request.buildUrl()).build()
            val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
            request.logDebug("get request finish, $httpRequest -> $response")
            parseResponse(response)
        } catch (e: Throwable) {
            request.logError("get request error", e)
            errorResult("network_error", "\u8bf7\u6c42\u5f02\u5e38")
        }
    } else {
        try {
            val body = request.body
            val requestBody: RequestBody = if (body != null) {
                // The body is sent under part name and filename "file", and params follow as plain
                // form fields.
                MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "file", body)
                    .let { bodyBuilder ->
                        request.params?.forEach { (key, value) ->
                            bodyBuilder.addFormDataPart(key, value)
                        }
                        bodyBuilder.build()
                    }
            } else {
                FormBody.Builder().let { bodyBuilder ->
                    request.params?.forEach { (key, value) ->
                        bodyBuilder.add(key, value)
                    }
                    bodyBuilder.build()
                }
            }
            val httpRequest = Request.Builder().post(requestBody).url(request.buildUrl()).build()
            val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
            request.logDebug("post request finish, $httpRequest -> $response")
            parseResponse(response)
        } catch (e: Throwable) {
            request.logError("post request error", e)
            errorResult("network_error", "\u8bf7\u6c42\u5f02\u5e38")
        }
    }
    // The second liveness check drops a finished result if the context died while the request ran.
    finish(context, result)
}

private fun parseResponse(response: Response): ApiResult {
    if (!response.isSuccessful) {
        // The body of a failed response is never read, so closing here releases its connection.
        response.close()
        return errorResult("network_error", "\u65e0\u6cd5\u8bbf\u95ee\u670d\u52a1")
    }
    if (!response.isSuccessful) {
        return errorResult("request_error", "\u7f51\u7edc\u9519\u8bef")
    }
    // A successful response has its whole body read as a string and mapped onto ApiResult by the
    // shared parser.
    return ApiResult.jsonParser.fromJson(response.body?.string(), ApiResult::class.java)
}

private fun errorResult(code: String, message: String): ApiResult {
    val result = ApiResult()
    result.ok = false
    result.error = ErrorInfo(code, message)
    return result
}

private fun finish(context: PoolContext<*>, result: ApiResult): ApiResult? {
    return if (context.alive) {
        result
    } else {
        null
    }
}
