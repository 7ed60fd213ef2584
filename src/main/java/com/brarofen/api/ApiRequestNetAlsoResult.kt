/*
 * Performs one HTTP call for an ApiRequest and turns the outcome into an ApiResult. invokeSuspend
 * checks the pool context's alive flag before and after the blocking fetch, and returns null if
 * the context has ended, so results for a context that is gone are dropped. fetch chooses GET or
 * POST from request.method and builds the URL with buildUrl. It runs the call synchronously on the
 * request's own client through the Firebase Performance wrapper, then decodes the JSON body with
 * ApiResult.jsonParser. Non-success status codes and anything thrown become error results of type
 * "network_error" instead of propagating.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.serialization.decodeFromString
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request

class ApiRequestNetAlsoResult(private val context: PoolContext<*>, private val request: ApiRequest) {
    fun invokeSuspend(): ApiResult? {
        var invokeSuspend: ApiResult? = null
        // The first check avoids a network call for a context that has already ended; the second
        // check, after fetch, is needed because the call blocks and the context may end while it
        // runs.
        if (!(context.alive)) return null
        invokeSuspend = fetch(request)
        if (!(context.alive)) return null
        return invokeSuspend
    }

    private fun fetch(request: ApiRequest): ApiResult {
        if (request.method == Method.GET) {
            try {
                val httpRequest = Request.Builder()
                    .url(buildUrl(request))
                    .build()
                // execute blocks the calling thread until the response arrives; ApiRequestNetAlso
                // runs this work inside withContext(Pool.NET).
                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                request.log(message = "get request finish, $httpRequest -> $response")

                if (!response.isSuccessful) {
                    // The body is never read on this path, so closing the response here is what
                    // releases its connection.
                    response.close()
                    return ApiResult.error(
                            ErrorInfo(
                                    type = "network_error",
                                    message = "无法访问服务"
                            )
                    )
                }

                if (!response.isSuccessful) {
                    return ApiResult.error(
                            ErrorInfo(
                                    type = "request_error",
                                    message = "网络错误"
                            )
                    )
                }

                // A missing body becomes an empty string, which cannot be decoded; the decoder
                // throws, and the catch below turns it into a network_error result.
                return ApiResult.jsonParser.decodeFromString(response.body?.string().orEmpty())
            } catch (e: Throwable) {
                request.log("get request error", e)

                return ApiResult.error(
                        ErrorInfo(
                                type = "network_error",
                                message = "请求异常"
                        )
                )
            }
        } else {
            try {
                // When a body is present, the request is a multipart form with the body as a part
                // named "file" and each param as a text field. Without a body, the params are sent
                // as URL-encoded form fields, and null params give an empty form.
                val body = if (request.body != null) {
                    val builder = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                    builder.addFormDataPart(
                            name = "file",
                            filename = "file",
                            body = request.body
                    )

                    request.params?.forEach {
                        builder.addFormDataPart(it.key, it.value)
                    }

                    builder.build()
                } else {
                    val builder = FormBody.Builder()
                    request.params?.forEach {
                        builder.add(it.key, it.value)
                    }

                    builder.build()
                }

                val httpRequest = Request.Builder()
                        .post(body)
                        .url(buildUrl(request))
                        .build()
                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                request.log(message = "post request finish, $httpRequest -> $response")

                if (!response.isSuccessful) {
                    response.close()
                    return ApiResult.error(
                            ErrorInfo(
                                    type = "network_error",
                                    message = "无法访问服务"
                            )
                    )
                }

                if (!response.isSuccessful) {
                    return ApiResult.error(
                            ErrorInfo(
                                    type = "request_error",
                                    message = "网络错误"
                            )
                    )
                }

                // Decoded the same way as the GET branch, so an empty body here also ends in the
                // catch below.
                return ApiResult.jsonParser.decodeFromString(response.body?.string().orEmpty())
            } catch (e: Throwable) {
                request.log("post request error", e)

                return ApiResult.error(
                        ErrorInfo(
                                type = "network_error",
                                message = "请求异常"
                        )
                )
            }
        }
    }

}
