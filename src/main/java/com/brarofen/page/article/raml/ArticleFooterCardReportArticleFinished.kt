/*
 * Reports that the user finished reading an article by sending the given ApiRequest and logging
 * the outcome. The ArticleFooterCard extension switches to the Pool.NET dispatcher and builds an
 * OkHttp call: a URL-only GET, or a POST for any other method. It runs the call synchronously
 * through FirebasePerfOkHttpClient and turns the response, or any throwable, into an ApiResult.
 * The poolContext alive flag is checked before sending and again after the response. A null result
 * at either check ends the function without logging; otherwise only the result's ok flag is
 * logged.
 */
package com.brarofen.page.article.raml

import android.content.Context
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.ErrorInfo
import com.brarofen.api.Method
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.api.buildUrl
import com.brarofen.model.Event
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import org.jetbrains.anko.debug
import org.jetbrains.anko.error

// ////////////////////////////////////////////
// 用户阅读文章结束, 上报该事件
// ////////////////////////////////////////////
suspend fun ArticleFooterCard.reportArticleFinished(poolContext: PoolContext<Context>, request: ApiRequest, event: Event) {
    // Blocking network work runs on Pool.NET; the block yields null when the pool context is not
    // alive, otherwise an ApiResult.
    val result = withContext(context = Pool.NET) {
        if (!poolContext.alive) {
            return@withContext null
        }
        // GET sends only the URL from buildUrl; every other Method value is sent as a POST built
        // below.
        val apiResult = when (request.method) {
            Method.GET -> {
                try {
                    val httpRequest = Request.Builder().url(buildUrl(request)).build()
                    val httpCall = request.requestClient.newCall(httpRequest)
                    // The call runs synchronously, blocking this Pool.NET thread until the server
                    // answers or an exception is thrown.
                    val httpResponse = FirebasePerfOkHttpClient.execute(httpCall)
                    request.debug("get request finish, $httpRequest -> $httpResponse")
                    if (httpResponse.isSuccessful) {
                        if (httpResponse.isSuccessful) {
                            // Parses the whole body text with the shared jsonParser adapter; a
                            // null body or null parse result throws and is mapped to the "请求异常"
                            // result by the catch below.
                            ApiResult.jsonParser.adapter(ApiResult::class.java).fromJson(httpResponse.body?.string()!!)!!
                        } else {
                            ApiResult().apply {
                                ok = false
                                error = ErrorInfo("request_error", "网络错误")
                            }
                        }
                    } else {
                        // A non-success response body is never read, so it is closed here to
                        // release the connection.
                        httpResponse.close()
                        ApiResult().apply {
                            ok = false
                            error = ErrorInfo("network_error", "无法访问服务")
                        }
                    }
                } catch (error: Throwable) {
                    // Catching Throwable means any failure, including parse errors, becomes a
                    // failed ApiResult instead of propagating to the caller.
                    request.error("get request error", error)
                    ApiResult().apply {
                        ok = false
                        this.error = ErrorInfo("network_error", "请求异常")
                    }
                }
            }
            else -> {
                try {
                    // With a body, the request is multipart: the body goes in a part named "file",
                    // and params become text fields. Without one, params are URL-encoded, e.g.
                    // {a=1} becomes "a=1".
                    val requestBody = if (null != request.body) {
                        val multipartBuilder = MultipartBody.Builder()
                        multipartBuilder.setType(MultipartBody.FORM)
                        multipartBuilder.addFormDataPart("file", "file", request.body)
                        request.params?.forEach { param ->
                            multipartBuilder.addFormDataPart(param.key, param.value)
                        }
                        multipartBuilder.build()
                    } else {
                        val bodyBuilder = FormBody.Builder()
                        request.params?.forEach { param ->
                            bodyBuilder.add(param.key, param.value)
                        }
                        bodyBuilder.build()
                    }
                    val httpRequest = Request.Builder().post(requestBody).url(buildUrl(request)).build()
                    val httpCall = request.requestClient.newCall(httpRequest)
                    val httpResponse = FirebasePerfOkHttpClient.execute(httpCall)
                    request.debug("post request finish, $httpRequest -> $httpResponse")
                    if (httpResponse.isSuccessful) {
                        if (httpResponse.isSuccessful) {
                            ApiResult.jsonParser.adapter(ApiResult::class.java).fromJson(httpResponse.body?.string()!!)!!
                        } else {
                            ApiResult().apply {
                                ok = false
                                error = ErrorInfo("request_error", "网络错误")
                            }
                        }
                    } else {
                        httpResponse.close()
                        ApiResult().apply {
                            ok = false
                            error = ErrorInfo("network_error", "无法访问服务")
                        }
                    }
                } catch (error: Throwable) {
                    request.error("post request error", error)
                    ApiResult().apply {
                        ok = false
                        this.error = ErrorInfo("network_error", "请求异常")
                    }
                }
            }
        }
        // Alive is checked again because the pool context may have died during the blocking call;
        // the result is then dropped.
        return@withContext if (poolContext.alive) apiResult else null
    }
    // Null means the pool context was not alive at one of the two checks, so nothing is logged.
    if (null == result) {
        return
    }
    // Exceptions from logging are printed and swallowed, so reporting never fails the caller.
    try {
        // The status string is built only when INFO logging is enabled for loggerTag, e.g. "…,
        // result false" after a failed request.
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            val status = "user read finish article ${event.docId}, result ${result.ok}"
            Log.i(loggerTag, status)
        }
    } catch (error: Exception) {
        error.printStackTrace()
    }
}
