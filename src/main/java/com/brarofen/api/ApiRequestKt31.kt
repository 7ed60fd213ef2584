@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import r.a.a.a.g1.l.w0

class ApiRequestKt31(val `this$0`: ApiRequestKt3, completion: Continuation<*>?) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<CoroutineScope, Continuation<ApiResult>, Any?> {
  var label: Int = 0
  var `p$`: CoroutineScope? = null

  public override fun invokeSuspend(o1: Result<Any?>): ApiResult? {
    if (label != 0) {
      throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    o1.throwOnFailure()
    val alive = `this$0`.`$c`.alive
    var result: ApiResult? = null
    if (alive) {
      val request = `this$0`.`$request$inlined`
      val result1: ApiResult
      if (request.method == Method.GET) {
        result1 = try {
          val builder = Request.Builder()
          builder.url(buildUrl(request))
          val _call = builder.build()
          FirebasePerfOkHttpClient.execute(request.requestClient.newCall(_call)).use { _response ->
          w0.e0(request, "get request finish, $_call -> $_response", null, 2)
          if (!_response.isSuccessful) {
            ApiResult().apply {
              ok = false
              error = ErrorInfo("network_error", "无法访问服务")
            }
          } else if (!_response.isSuccessful) {
            ApiResult().apply {
              ok = false
              error = ErrorInfo("request_error", "网络错误")
            }
          } else {
            ApiResult.jsonParser
            // Parsing the body needs the reified result type of the inlining call site
            Intrinsics.needClassReification()
            throw NullPointerException()
          }
          }
        }
        catch (e: Throwable) {
          w0.I(request, "get request error", e)
          ApiResult().apply {
            ok = false
            error = ErrorInfo("network_error", "请求异常")
          }
        }
      }
      else {
        result1 = try {
          val requestBody: RequestBody
          val b = request.body
          if (b != null) {
            val multipartBody = MultipartBody.Builder()
            multipartBody.setType(MultipartBody.FORM)
            multipartBody.addFormDataPart("file", "file", b)
            val params = request.params
            if (params != null) {
              for ((key, value) in params) {
                multipartBody.addFormDataPart(key, value)
              }
            }
            requestBody = multipartBody.build()
          }
          else {
            val builder = FormBody.Builder()
            val params = request.params
            if (params != null) {
              for ((key, value) in params) {
                builder.add(key, value)
              }
            }
            requestBody = builder.build()
          }
          val post = Request.Builder()
          post.post(requestBody)
          post.url(buildUrl(request))
          val _call = post.build()
          FirebasePerfOkHttpClient.execute(request.requestClient.newCall(_call)).use { _response ->
          w0.e0(request, "post request finish, $_call -> $_response", null, 2)
          if (!_response.isSuccessful) {
            ApiResult().apply {
              ok = false
              error = ErrorInfo("network_error", "无法访问服务")
            }
          } else if (!_response.isSuccessful) {
            ApiResult().apply {
              ok = false
              error = ErrorInfo("request_error", "网络错误")
            }
          } else {
            ApiResult.jsonParser
            // Parsing the body needs the reified result type of the inlining call site
            Intrinsics.needClassReification()
            throw NullPointerException()
          }
          }
        }
        catch (e: Throwable) {
          w0.I(request, "post request error", e)
          ApiResult().apply {
            ok = false
            error = ErrorInfo("network_error", "请求异常")
          }
        }
      }
      if (`this$0`.`$c`.alive) {
        result = result1
      }
    }
    return result
  }

  override fun create(o1: Any?, completion: Continuation<*>): Continuation<Unit> {
    val finalCompletion = ApiRequestKt31(`this$0`, completion)
    finalCompletion.`p$` = o1 as CoroutineScope
    return finalCompletion
  }

  override fun invoke(o1: CoroutineScope, o2: Continuation<ApiResult>): Any? {
    return (create(o1, o2) as ApiRequestKt31).invokeSuspend(Result.success(Unit))
  }
}
