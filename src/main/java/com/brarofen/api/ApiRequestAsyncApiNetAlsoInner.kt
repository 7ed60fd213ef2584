/*
 * Performs the HTTP call for the outer object's ApiRequest and turns the reply into an ApiResult.
 * invokeSuspend checks the outer context's liveness before and after the call, then uses GET for
 * Method.GET and POST for everything else. The POST path first builds a multipart or form body
 * from the request's body and params. Both paths run the call through the Firebase Performance
 * OkHttp wrapper and log the exchange. On a failed status or any Throwable they return an
 * ApiResult with ok set to false and an ErrorInfo rather than throwing.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

class ApiRequestAsyncApiNetAlsoInner(val outer: ApiRequestAsyncApiNetAlso) {

    // The result is dropped if the context is no longer alive once the request is done.
    suspend fun invokeSuspend(): ApiResult? {
        return if (outer.context.alive) {
            val request = outer.request

            // Any method other than GET goes through postRequest.
            val result = if (request.method == Method.GET) getRequest(request) else postRequest(request)

            if (outer.context.alive) result else null
        } else {
            null
        }
    }

    private fun getRequest(request: ApiRequest): ApiResult {
        try {
            val httpRequest = Request.Builder()
                .url(request.buildUrl())
                .build()
            val httpResponse =
                FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
            request.log("get request finish, $httpRequest -> $httpResponse")
            // A non-2xx status closes the response so its connection is released, and reports
            // network_error without reading the body.
            if (!httpResponse.isSuccessful) {
                httpResponse.close()
                return ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "\u65e0\u6cd5\u8bbf\u95ee\u670d\u52a1")
                }
            }
            if (!httpResponse.isSuccessful) {
                return ApiResult().apply {
                    ok = false
                    error = ErrorInfo("request_error", "\u7f51\u7edc\u9519\u8bef")
                }
            }
            // The body stream goes to the shared parser; the !! throws if the body is null, and
            // the catch below turns that into a network_error result.
            return ApiResult.jsonParser.invoke(httpResponse.body!!.byteStream())
        } catch (throwable: Throwable) {
            request.logError("get request error", throwable)
            return ApiResult().apply {
                ok = false
                error = ErrorInfo("network_error", "\u8bf7\u6c42\u5f02\u5e38")
            }
        }
    }

    private fun postRequest(request: ApiRequest): ApiResult {
        try {
            val body = buildBody(request)
            val httpRequest = Request.Builder()
                .post(body)
                .url(request.buildUrl())
                .build()
            val httpResponse =
                FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
            request.log("post request finish, $httpRequest -> $httpResponse")
            if (!httpResponse.isSuccessful) {
                httpResponse.close()
                return ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "\u65e0\u6cd5\u8bbf\u95ee\u670d\u52a1")
                }
            }
            if (!httpResponse.isSuccessful) {
                return ApiResult().apply {
                    ok = false
                    error = ErrorInfo("request_error", "\u7f51\u7edc\u9519\u8bef")
                }
            }
            return ApiResult.jsonParser.invoke(httpResponse.body!!.byteStream())
        } catch (throwable: Throwable) {
            request.logError("post request error", throwable)
            return ApiResult().apply {
                ok = false
                error = ErrorInfo("network_error", "\u8bf7\u6c42\u5f02\u5e38")
            }
        }
    }

    /**
     * With a file body, a multipart form carries it as the part named file, followed by each param
     * as a text part; without one, params go into a url-encoded form, which is empty when params
     * is null.
     */
    private fun buildBody(request: ApiRequest): RequestBody {
        val body = request.body
        if (body != null) {
            return MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "file", body)
                .run {
                    request.params?.forEach { (key, value) -> addFormDataPart(key, value) }
                    build()
                }
        }
        val formBody = FormBody.Builder()
        request.params?.forEach { (name, value) ->
            formBody.add(name, value)
        }
        return formBody.build()
    }


}
