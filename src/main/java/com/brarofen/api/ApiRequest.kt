package com.brarofen.api

import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

data class ApiRequest(
    val scopeName: String,
    val scopeVersion: String,
    val apiVersion: String,
    val tag: String,
    val method: Method,
    val requestClient: RequestClient,
    val params: Map<String, String>?,
    val body: RequestBody?,
    val serverUrl: String)

/**
 * Runs the request through Pool.netAlso and never lets an exception escape. Every failure, HTTP or
 * thrown, becomes an ApiResult with ok = false and a "network_error" code.
 */
fun <C : Any> PoolContext<C>.asyncApi(request: ApiRequest, callback: (ApiResult, C) -> Unit) {
    log(request, "asyncApiNet")

    Pool.netAlso(this, callback) {
        if (request.method == Method.GET) {
            try {
                val urlStr = request.buildUrl()
                val httpRequest = Request.Builder()
                httpRequest.url(urlStr)
                val req = httpRequest.build()
                val res = request.requestClient.newCall(req).execute()
                log(request, "get request finish, $req -> $res")
                // A non-2xx status is turned into a failure here, so the body is parsed only for
                // successful responses.
                if (!res.isSuccessful) {
                    ApiResult().apply {
                        ok = false
                        error = ErrorInfo("network_error", "无法访问服务")
                    }
                } else {
                    // Rejects unsuccessful responses with "request_error" and parses the JSON body otherwise
                    ApiResult.fromResponse(res)
                }
            } catch (e: Throwable) {
                // Catching Throwable also covers failures in buildUrl, not just the network call.
                log(request, "get request error", e)
                ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "请求异常")
                }
            }
        } else {
            // Every method other than GET is sent as a POST.
            try {
                val body =
                    if (request.body != null) {
                        // When a body is present, the request goes as multipart. The body comes
                        // first as part "file", and each param follows as a plain form field.
                        val requestBody = MultipartBody.Builder()
                        requestBody.setType(MultipartBody.FORM)
                        requestBody.addFormDataPart("file", "file", request.body)
                        request.params?.forEach { (k, v) -> requestBody.addFormDataPart(k, v) }
                        requestBody.build()
                    } else {
                        // Without a body, params are URL-encoded. Null params still produce a POST
                        // with an empty form.
                        val formBody = FormBody.Builder()
                        request.params?.forEach { (k, v) -> formBody.add(k, v) }
                        formBody.build()
                    }

                val urlStr = request.buildUrl()
                val httpRequest = Request.Builder()
                httpRequest.post(body)
                httpRequest.url(urlStr)
                val req = httpRequest.build()
                val res = request.requestClient.newCall(req).execute()
                log(request, "post request finish, $req -> $res")
                if (!res.isSuccessful) {
                    ApiResult().apply {
                        ok = false
                        error = ErrorInfo("network_error", "无法访问服务")
                    }
                } else {
                    ApiResult.fromResponse(res)
                }
            } catch (e: Throwable) {
                log(request, "post request error", e)
                ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "请求异常")
                }
            }
        }
    }
}
