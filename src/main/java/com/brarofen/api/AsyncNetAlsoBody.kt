/*
 * Performs one blocking HTTP call for an ApiRequest and returns the parsed payload, or whatever
 * data a failed result holds. GET requests send only the URL from buildUrl. Other methods post
 * either a multipart upload or a url-encoded form built from params. Both paths run the call
 * through the Firebase Performance OkHttp wrapper and turn HTTP failures and thrown errors into an
 * ApiResult with ok false and an ErrorInfo. Successful bodies are parsed with
 * ApiResult.jsonParser, and asyncApiOrNull runs this inside withContext(Pool.NET).
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

inline fun <reified T> ApiRequest.requestApiOrNull(): T? {
    val request: ApiRequest = this
    val result: ApiResult = if (request.method == Method.GET) {
        try {
            val httpRequest: Request = Request.Builder()
                .url(buildUrl(request))
                .build()
            val response: Response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
            request.logDebug("get request finish, " + httpRequest + " -> " + response)
            if (!response.isSuccessful) {
                // The body is never read on this path, so closing the response releases its
                // connection back to the client.
                response.close()
                val failed = ApiResult()
                failed.ok = false
                failed.error = ErrorInfo("network_error", "无法访问服务")
                failed
            } else if (!response.isSuccessful) {
                val failed = ApiResult()
                failed.ok = false
                failed.error = ErrorInfo("request_error", "网络错误")
                failed
            } else {
                // string() reads the whole body and closes it; when the body is absent, the parser
                // receives null.
                ApiResult.jsonParser.parse<T>(response.body?.string())
            }
        } catch (exception: Throwable) {
            // Catching Throwable turns I/O errors and parse errors alike into a failed result, so
            // nothing propagates to the caller.
            request.logError("get request error", exception)
            val failed = ApiResult()
            failed.ok = false
            failed.error = ErrorInfo("network_error", "请求异常")
            failed
        }
    } else {
        try {
            val file: RequestBody? = request.body
            val requestBody: RequestBody = if (file != null) {
                // Upload: the body goes as a multipart "file" part, params as extra form parts
                val builder = MultipartBody.Builder()
                builder.setType(MultipartBody.FORM)
                builder.addFormDataPart("file", "file", file)
                val params = request.params
                if (params != null) {
                    for ((key, value) in params) {
                        builder.addFormDataPart(key, value)
                    }
                }
                builder.build()
            } else {
                // With no upload body, a plain url-encoded form is posted; if params is null the
                // form is empty.
                val builder = FormBody.Builder()
                val params = request.params
                if (params != null) {
                    for ((key, value) in params) {
                        builder.add(key, value)
                    }
                }
                builder.build()
            }
            val httpRequest: Request = Request.Builder()
                .post(requestBody)
                .url(buildUrl(request))
                .build()
            val response: Response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
            request.logDebug("post request finish, " + httpRequest + " -> " + response)
            if (!response.isSuccessful) {
                response.close()
                val failed = ApiResult()
                failed.ok = false
                failed.error = ErrorInfo("network_error", "无法访问服务")
                failed
            } else if (!response.isSuccessful) {
                val failed = ApiResult()
                failed.ok = false
                failed.error = ErrorInfo("request_error", "网络错误")
                failed
            } else {
                ApiResult.jsonParser.parse<T>(response.body?.string())
            }
        } catch (exception: Throwable) {
            request.logError("post request error", exception)
            val failed = ApiResult()
            failed.ok = false
            failed.error = ErrorInfo("network_error", "请求异常")
            failed
        }
    }
    // Only data leaves this function, so ok and error are not visible to callers; asyncApiOrNull
    // skips its callback when this is null.
    return result.data as T?
}
