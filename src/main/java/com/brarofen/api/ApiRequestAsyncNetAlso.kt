/*
 * Sends an ApiRequest over HTTP on Pool.NET and passes the parsed ApiResult<String> to a callback.
 * GET sends only the built URL, and any other method is sent as a POST form. An error status or
 * any thrown error becomes an ApiResult with ok = false instead of propagating. The PoolContext's
 * liveness is checked before and after the exchange, and a null result skips the callback.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response

// Performs the request on the network pool; the callback runs back on the caller's context
// and only if the pool context is still alive.
suspend fun ApiRequest.fetchNetAlso(c: PoolContext, callback: (ApiResult<String>?, PoolContext?) -> Unit) {
    // The caller suspends here until the network pool hands back either a result or null.
    val result: ApiResult<String>? = withContext(Pool.NET) {
        // A context that is already dead makes no network call and never reaches the callback.
        if(!c.alive){
            return@withContext null
        }

        val request: ApiRequest = this@fetchNetAlso

        // Only Method.GET takes this branch, and every other method value falls through to the
        // POST branch.
        var r: ApiResult<String> = if (request.method == Method.GET) {
            try {
                val builder = Request.Builder()
                builder.url(request.buildUrl())
                val realRequest = builder.build()
                // execute blocks until the response arrives, which is why this runs on the network
                // pool.
                val response: Response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(realRequest))
                logRequest(request, "get request finish, $realRequest -> $response")
                // Any status outside 200..299 closes the response without reading it and yields a
                // network_error result.
                if (!response.isSuccessful) {
                    response.close()
                    val ret = ApiResult<String>()
                    ret.ok = false
                    ret.error = ErrorInfo("network_error", "无法访问服务")
                    ret
                } else if (!response.isSuccessful) {
                    val ret = ApiResult<String>()
                    ret.ok = false
                    ret.error = ErrorInfo("request_error", "网络错误")
                    ret
                } else {
                    // Gson parses the body as a whole ApiResult envelope, so the server's own ok
                    // and error values pass through as sent.
                    ApiResult.jsonParser.fromJson<ApiResult<String>>(
                        response.body!!.string(),
                        object : TypeToken<ApiResult<String>>() {}.type
                    )
                }
            } catch (e: Throwable) {
                // Any Throwable, including a JSON parse failure, is logged and turned into a
                // failed result.
                logRequestError(request, "get request error", throwable = e)
                val ret = ApiResult<String>()
                ret.ok = false
                ret.error = ErrorInfo("network_error", "请求异常")
                ret
            }
        } else {
            try {
                // With a body and params {a=1}, the form holds a part named file, then a field
                // a=1.
                val body = if (request.body != null) {
                    val multipartRequestBody0 = MultipartBody.Builder()
                    multipartRequestBody0.setType(MultipartBody.FORM)
                    multipartRequestBody0.addFormDataPart("file", "file", request.body!!)
                    if (request.params != null) {
                        for (param in request.params!!) {
                            multipartRequestBody0.addFormDataPart(param.key, param.value)
                        }
                    }
                    multipartRequestBody0.build()
                } else {
                    // Without a body the params are url-encoded, and null params still post an
                    // empty form.
                    val formBody = FormBody.Builder()
                    request.params?.apply {
                        for (param in this) {
                            formBody.add(param.key, param.value)
                        }
                    }
                    formBody.build()
                }

                val builder = Request.Builder()
                builder.post(body)
                builder.url(request.buildUrl())
                val realRequest = builder.build()
                val response: Response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(realRequest))

                logRequest(request, "post request finish, $realRequest -> $response")
                if (!response.isSuccessful) {
                    response.close()
                    val ret = ApiResult<String>()
                    ret.ok = false
                    ret.error = ErrorInfo("network_error", "无法访问服务")
                    ret
                } else if (!response.isSuccessful) {
                    val ret = ApiResult<String>()
                    ret.ok = false
                    ret.error = ErrorInfo("request_error", "网络错误")
                    ret
                } else {
                    ApiResult.jsonParser.fromJson<ApiResult<String>>(
                        response.body!!.string(),
                        object : TypeToken<ApiResult<String>>() {}.type
                    )
                }
            } catch (e: Throwable) {
                logRequestError(request, "post request error", throwable = e)
                val ret = ApiResult<String>()
                ret.ok = false
                ret.error = ErrorInfo("network_error", "请求异常")
                ret
            }
        }

        // A context that died during the request drops the result here.
        if(c.alive) r else null
    }

    if (result != null) {
        try {
            // The callback gets c.get() as its second argument, and any Exception it throws is
            // only printed.
            callback.invoke(result, c.get())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
