package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

import org.jetbrains.anko.debug
import org.jetbrains.anko.error

internal class AsyncApiRequest(private val outer: AsyncApiCallback) {

    operator fun invoke(): ApiResult? {
        // A dead context skips the network call entirely and yields null.
        if (outer.context.alive) {
            val request = outer.request
            val invokeSuspend = fetch(request)
            // Liveness is checked again after the blocking call, because the context can die while
            // the request is in flight.
            if (!outer.context.alive) {
                return null
            }
            return invokeSuspend
        }
        return null
    }

    /**
     * Only GET is handled specially; every other method falls through to the POST branch below.
     */
    private fun fetch(request: ApiRequest): ApiResult? {
        if (request.method == Method.GET) {
            try {
                val requestBuilder = Request.Builder()
                requestBuilder.url(buildUrl(request))
                val httpRequest = requestBuilder.build()
                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                request.debug("get request finish, " + httpRequest + " -> " + response)
                if (!response.isSuccessful) {
                    response.close()
                    val result = ApiResult()
                    result.ok = false
                    val error = ErrorInfo("network_error", "无法访问服务")
                    result.error = error
                    return result
                }
                if (!response.isSuccessful) {
                    val result2 = ApiResult()
                    result2.ok = false
                    val error2 = ErrorInfo("request_error", "网络错误")
                    result2.error = error2
                    return result2
                }
                return ApiResult.jsonParser.fromJson(response.body!!.string(), ApiResult::class.java)
            } catch (tr: Throwable) {
                request.error("get request error", tr)
                val apiResult = ApiResult().apply { ok = false }
                val error3 = ErrorInfo("network_error", "请求异常")
                apiResult.error = error3
                return apiResult
            }
        }
        try {
            val bodyInstance: RequestBody
            // A body forces multipart/form-data: the body goes in a part named "file", and each
            // param becomes a text part alongside it.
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
                val formBuilder = FormBody.Builder()
                val params2 = request.params
                if (params2 != null) {
                    val entrySetIterator = params2.entries.iterator()
                    while (entrySetIterator.hasNext()) {
                        val entry2 = entrySetIterator.next()
                        val key2 = entry2.key
                        val value2 = entry2.value
                        formBuilder.add(key2, value2)
                    }
                }
                bodyInstance = formBuilder.build()
            }
            val postRequestBuilder = Request.Builder()
            postRequestBuilder.post(bodyInstance)
            // The URL is built the same way as for GET, so query data from buildUrl can accompany
            // the POST body.
            postRequestBuilder.url(buildUrl(request))
            val postRequest = postRequestBuilder.build()
            val postResponse = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(postRequest))
            request.debug("post request finish, " + postRequest + " -> " + postResponse)
            if (!postResponse.isSuccessful) {
                postResponse.close()
                val result3 = ApiResult()
                result3.ok = false
                val error4 = ErrorInfo("network_error", "无法访问服务")
                result3.error = error4
                return result3
            }
            if (!postResponse.isSuccessful) {
                val result4 = ApiResult()
                result4.ok = false
                val error5 = ErrorInfo("request_error", "网络错误")
                result4.error = error5
                return result4
            }
            return ApiResult.jsonParser.fromJson(postResponse.body!!.string(), ApiResult::class.java)
        } catch (tr2: Throwable) {
            request.error("post request error", tr2)
            val result5 = ApiResult().apply { ok = false }
            val error6 = ErrorInfo("network_error", "请求异常")
            result5.error = error6
            return result5
        }
    }
}
