/*
 * Performs one blocking HTTP call described by an ApiRequest and returns the data field of the
 * parsed ApiResult, or null. A GET sends no body. Other methods post either a multipart form
 * holding the file plus params, or a url-encoded form of params. The call runs on the request's
 * own client through Firebase Performance's OkHttp wrapper. Any failure becomes an ApiResult with
 * ok set to false and an ErrorInfo, but only data is returned, so the error details are dropped.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.reflect.TypeToken
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import r.a.a.a.g1.l.w0

class AsyncApiOrNullRequest<C : Any> constructor(val context: PoolContext<C>, val request: ApiRequest) {
    /**
     * Because T is reified, the anonymous TypeToken captures ApiResult<T> with its real type
     * argument, so Gson can build the generic data.
     */
    suspend inline fun <reified T> invokeSuspend(): T? {
        // The owning context is gone, so the request is skipped.
        if (!context.alive) return null

        val result: ApiResult<T> = if (request.method == Method.GET) {
            try {
                val request = Request.Builder().url(buildUrl(this.request)).build()
                val response = FirebasePerfOkHttpClient.execute(this.request.requestClient.newCall(request))

                w0.e0(this.request, "get request finish, $request -> $response")

                // A non-2xx response is closed here because its body is never read.
                if (!response.isSuccessful) {
                    response.close()
                    ApiResult<T>().apply { ok = false; error = ErrorInfo("network_error", "无法访问服务") }
                } else if (!response.isSuccessful) {
                    ApiResult<T>().apply { ok = false; error = ErrorInfo("request_error", "网络错误") }
                } else {
                    ApiResult.jsonParser.fromJson(response.body?.string(), object : TypeToken<ApiResult<T>>() {}.type)
                }
            } catch (e: Throwable) {
                w0.I(this.request, "get request error", e)
                // Catching Throwable turns any exception, parse errors included, into a failed
                // result instead of letting it propagate.
                ApiResult<T>().apply { ok = false }.also { result -> result.error = ErrorInfo("network_error", "请求异常") }
            }
        } else {
            try {
                // With a body file, the file goes in a part named file and the params become extra
                // parts. Without one, only the params are sent as a url-encoded form, which is
                // empty when params is null.
                val requestBody = this.request.body?.let { file ->
                    val builder = MultipartBody.Builder()
                    builder.setType(MultipartBody.FORM)
                    builder.addFormDataPart("file", "file", file)
                    this.request.params?.forEach { (k, v) -> builder.addFormDataPart(k, v) }
                    builder.build()
                } ?: FormBody.Builder().apply {
                    this@AsyncApiOrNullRequest.request.params?.forEach { (name, value) -> add(name, value) }
                }.build()

                val request = Request.Builder().post(requestBody).url(buildUrl(this.request)).build()
                val response = FirebasePerfOkHttpClient.execute(this.request.requestClient.newCall(request))

                w0.e0(this.request, "post request finish, $request -> $response")

                if (!response.isSuccessful) {
                    response.close()
                    ApiResult<T>().apply { ok = false; error = ErrorInfo("network_error", "无法访问服务") }
                } else if (!response.isSuccessful) {
                    ApiResult<T>().apply { ok = false; error = ErrorInfo("request_error", "网络错误") }
                } else {
                    ApiResult.jsonParser.fromJson(response.body?.string(), object : TypeToken<ApiResult<T>>() {}.type)
                }
            } catch (e: Throwable) {
                w0.I(this.request, "post request error", e)
                ApiResult<T>().apply { ok = false }.also { result -> result.error = ErrorInfo("network_error", "请求异常") }
            }
        }

        // A failed result and a successful one whose data is null both give null here.
        return result.data
    }

}
