/*
 * Performs the HTTP call for a NetCallback synchronously and turns the outcome into an ApiResult.
 * NetCallback runs it on the network dispatcher, and it reads that callback's pool context and
 * ApiRequest. GET sends only the built URL; any other method posts a multipart form when a body is
 * present, or a URL-encoded form of the params otherwise. Failed status codes and thrown errors
 * become results with ok set to false, and a context that is dead before or after the call yields
 * null, so the callback is skipped.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import org.jetbrains.anko.debug
import org.jetbrains.anko.error

class NetRequestBody<C : Any>(private val outer: NetCallback<C>) {
  // Returns null when the context is no longer alive.
  operator fun invoke(): ApiResult? {
    val context = outer.context
    val request = outer.request
    // Checked before any network work, so a dead context costs no request.
    if (!context.alive) {
      return null
    }

    val response = when (request.method) {
      Method.GET -> {
        try {
          val httpRequest = Request.Builder().apply {
            url(buildUrl(request))
          }.build()

          val httpResponse = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
          request.debug("get request finish, $httpRequest -> $httpResponse")

          if (!httpResponse.isSuccessful) {
            // The body is never read on this path, so closing it releases the connection.
            httpResponse.close()
            ApiResult().apply {
              ok = false
              error = ErrorInfo("network_error", "无法访问服务")
            }
          } else if (!httpResponse.isSuccessful) {
            ApiResult().apply {
              ok = false
              error = ErrorInfo("request_error", "网络错误")
            }
          } else {
            ApiResult.jsonParser(httpResponse)
          }
        } catch (e: Throwable) {
          // Because Throwable is caught, failures in URL building or JSON parsing also become a
          // network_error result.
          request.error("get request error", e)
          ApiResult().apply {
            ok = false
            error = ErrorInfo("network_error", "请求异常")
          }
        }
      }
      else -> {
        try {
          // The body becomes a part named "file" with filename "file", and the params go alongside
          // it as extra text parts.
          val requestBody = if (request.body != null) {
            MultipartBody.Builder()
              .run {
                setType(MultipartBody.FORM)
                addFormDataPart("file", "file", request.body)
                request.params?.forEach { (key, value) ->
                  addFormDataPart(key, value)
                }
                build()
              }
          } else {
            FormBody.Builder().run {
              request.params?.forEach { (key, value) ->
                add(key, value)
              }
              build()
            }
          }
          val httpRequest = Request.Builder().apply {
            post(requestBody)
            url(buildUrl(request))
          }.build()

          val httpResponse = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
          request.debug("post request finish, $httpRequest -> $httpResponse")

          if (!httpResponse.isSuccessful) {
            httpResponse.close()
            ApiResult().apply {
              ok = false
              error = ErrorInfo("network_error", "无法访问服务")
            }
          } else if (!httpResponse.isSuccessful) {
            ApiResult().apply {
              ok = false
              error = ErrorInfo("request_error", "网络错误")
            }
          } else {
            ApiResult.jsonParser(httpResponse)
          }
        } catch (e: Throwable) {
          request.error("post request error", e)
          ApiResult().apply {
            ok = false
            error = ErrorInfo("network_error", "请求异常")
          }
        }
      }
    }

    // The context may have died during the blocking call, so the finished result is dropped in
    // that case.
    return if (context.alive) response else null
  }
}
