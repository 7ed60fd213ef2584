/*
 * Sends one ApiRequest over OkHttp as a blocking call, traced through FirebasePerfOkHttpClient,
 * and turns the outcome into an ApiResult. invoke checks that the owning context is alive both
 * before and after the fetch, and returns null if it is not, so AsyncApiCallback then skips its
 * callback. fetch sends a GET for Method.GET and a POST for every other method. A failed HTTP
 * status or any thrown error becomes an ApiResult with ok set to false and an ErrorInfo, while a
 * successful body is parsed as JSON by ApiResult.jsonParser.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

import org.jetbrains.anko.debug
import org.jetbrains.anko.error

/**
 * Reads only the context's liveness and the request from the wrapping callback.
 */
internal class AsyncApiRequest(private val outer: AsyncApiCallback) {

    operator fun invoke(): ApiResult? {
        if (outer.context.alive) {
            val request = outer.request
            val result = fetch(request)
            // Checked again because the call can take long; if the context dies while the request
            // is in flight, the fetched result is dropped and null is returned.
            if (!outer.context.alive) {
                return null
            }
            return result
        }
        return null
    }

    /**
     * Both branches catch Throwable, so any failure is returned as a result rather than thrown to
     * the coroutine.
     */
    private fun fetch(request: ApiRequest): ApiResult? {
        if (request.method == Method.GET) {
            try {
                val requestBuilder = Request.Builder()
                requestBuilder.url(buildUrl(request))
                val httpRequest = requestBuilder.build()
                // This blocks the calling thread, which AsyncApiCallback places on Pool.NET.
                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                request.debug("get request finish, " + httpRequest + " -> " + response)
                // A response outside the 2xx range is closed without reading its body and reported
                // with the code network_error.
                if (!response.isSuccessful) {
                    response.close()
                    val result = ApiResult()
                    result.ok = false
                    val error = ErrorInfo("network_error", "无法访问服务")
                    result.error = error
                    return result
                }
                if (!response.isSuccessful) {
                    val result = ApiResult()
                    result.ok = false
                    val error = ErrorInfo("request_error", "网络错误")
                    result.error = error
                    return result
                }
                // string() reads the whole body and closes it; a null body throws here and is
                // caught below.
                return ApiResult.jsonParser.fromJson(response.body!!.string(), ApiResult::class.java)
            } catch (tr: Throwable) {
                request.error("get request error", tr)
                val apiResult = ApiResult().apply { ok = false }
                val error = ErrorInfo("network_error", "请求异常")
                apiResult.error = error
                return apiResult
            }
        }
        // Reached for any method other than GET.
        try {
            val bodyInstance: RequestBody
            // When a body is present, it is sent as multipart form data: the body becomes the part
            // "file" with filename "file", followed by one text part per param.
            if (request.body != null) {
                val multipartBuilder = MultipartBody.Builder()
                multipartBuilder.setType(MultipartBody.FORM)
                multipartBuilder.addFormDataPart("file", "file", request.body!!)
                val params = request.params
                if (params != null) {
                    for (entry in params.entries) {
                        val key = entry.key
                        val value = entry.value
                        multipartBuilder.addFormDataPart(key, value)
                    }
                }
                bodyInstance = multipartBuilder.build()
            } else {
                // With no body, params are form-url-encoded; null params give an empty form.
                val formBuilder = FormBody.Builder()
                val params = request.params
                if (params != null) {
                    val entrySetIterator = params.entries.iterator()
                    while (entrySetIterator.hasNext()) {
                        val entry = entrySetIterator.next()
                        val key = entry.key
                        val value = entry.value
                        formBuilder.add(key, value)
                    }
                }
                bodyInstance = formBuilder.build()
            }
            val postRequestBuilder = Request.Builder()
            postRequestBuilder.post(bodyInstance)
            postRequestBuilder.url(buildUrl(request))
            val postRequest = postRequestBuilder.build()
            val postResponse = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(postRequest))
            request.debug("post request finish, " + postRequest + " -> " + postResponse)
            // This mirrors the GET path: a status outside the 2xx range is closed and reported
            // with the code network_error.
            if (!postResponse.isSuccessful) {
                postResponse.close()
                val result = ApiResult()
                result.ok = false
                val error = ErrorInfo("network_error", "无法访问服务")
                result.error = error
                return result
            }
            if (!postResponse.isSuccessful) {
                val result = ApiResult()
                result.ok = false
                val error = ErrorInfo("request_error", "网络错误")
                result.error = error
                return result
            }
            return ApiResult.jsonParser.fromJson(postResponse.body!!.string(), ApiResult::class.java)
        } catch (tr: Throwable) {
            request.error("post request error", tr)
            val result = ApiResult().apply { ok = false }
            val error = ErrorInfo("network_error", "请求异常")
            result.error = error
            return result
        }
    }
}
