/*
 * Runs one HTTP call for the ApiRequest held by a NetAlsoCallback and turns the reply into an
 * ApiResult. invoke checks the owner's context before and after the call and picks GET or POST by
 * the request method. Both paths build the URL with buildUrl, execute through
 * FirebasePerfOkHttpClient on requestClient, and parse the JSON body with ApiResult.jsonParser.
 * Non-2xx replies and thrown errors become ApiResult objects with ok false rather than exceptions.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

internal class NetAlsoRequest(private val owner: NetAlsoCallback<*>) {
  /**
   * Returns null when the context is not alive before or after the call, so callers must treat
   * null as a dropped result. The call is synchronous, and execute blocks the calling thread.
   */
  operator fun invoke(): ApiResult? {
    if (owner.context.alive) {
      val request = owner.request
      // Any method other than GET goes through postRequest.
      val result = if (request.method == Method.GET) request.getRequest() else request.postRequest()
      // The context may have been released while the request was running.
      if (owner.context.alive) {
        return result
      }
    }
    return null
  }

  private fun ApiRequest.getRequest(): ApiResult {
    try {
      val request = Request.Builder().url(buildUrl(this)).build()
      val response = FirebasePerfOkHttpClient.execute(requestClient.newCall(request))
      log("get request finish, $request -> $response")
      // isSuccessful covers codes 200 to 299, so a 404 closes the response and yields a
      // network_error result.
      if (!response.isSuccessful) {
        response.close()
        return ApiResult().apply {
          ok = false
          error = ErrorInfo("network_error", "无法访问服务")
        }
      }
      if (!response.isSuccessful) {
        return ApiResult().apply {
          ok = false
          error = ErrorInfo("request_error", "网络错误")
        }
      }
      // A null body makes the !! throw, which the catch turns into a network_error result.
      return ApiResult.jsonParser.fromJson(response.body!!.string(), ApiResult::class.java)
    }
    catch (t: Throwable) {
      logError("get request error", t)
      return ApiResult().apply {
        ok = false
        error = ErrorInfo("network_error", "请求异常")
      }
    }
  }

  private fun ApiRequest.postRequest(): ApiResult {
    try {
      val requestBody: RequestBody
      // With a body, the request is a multipart form with the body as part "file" and each param
      // as a text part. Otherwise it is a URL-encoded form of params only, which is empty when
      // params is null.
      if (body != null) {
        requestBody = MultipartBody.Builder().apply {
          setType(MultipartBody.FORM)
          addFormDataPart("file", "file", body!!)
          params?.forEach { addFormDataPart(it.key, it.value) }
        }.build()
      } else {
        requestBody = FormBody.Builder().apply {
          params?.forEach { add(it.key, it.value) }
        }.build()
      }
      val request = Request.Builder().post(requestBody).url(buildUrl(this)).build()
      val response = FirebasePerfOkHttpClient.execute(requestClient.newCall(request))
      log("post request finish, $request -> $response")
      if (!response.isSuccessful) {
        response.close()
        return ApiResult().apply {
          ok = false
          error = ErrorInfo("network_error", "无法访问服务")
        }
      }
      if (!response.isSuccessful) {
        return ApiResult().apply {
          ok = false
          error = ErrorInfo("request_error", "网络错误")
        }
      }
      return ApiResult.jsonParser.fromJson(response.body!!.string(), ApiResult::class.java)
    }
    catch (t: Throwable) {
      logError("post request error", t)
      return ApiResult().apply {
        ok = false
        error = ErrorInfo("network_error", "请求异常")
      }
    }
  }
}
