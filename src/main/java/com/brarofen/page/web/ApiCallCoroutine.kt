/*
 * Sends one API request on the Pool.NET dispatcher and reacts to the result on the calling side.
 * invokeSuspend runs executeRequest, which wraps performRequest with liveness checks on
 * poolContext, then hides progress and either opens the article screen or shows an error.
 * performRequest sends a GET, or for any other method a POST whose body is multipart when a file
 * body is present and URL-encoded otherwise. Failures and non-2xx responses come back as an
 * ApiResult with ok false and a network_error code instead of as exceptions.
 */
package com.brarofen.page.web

import android.content.Context
import com.brarofen.api.AddArticleResponse
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.ErrorInfo
import com.brarofen.api.Method
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.api.buildUrl
import com.brarofen.api.logDebug
import com.brarofen.api.logError
import com.brarofen.page.article.ArticleActivity
import com.brarofen.util.ImageUtils
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request

internal class ApiCallCoroutine(
    private val poolContext: PoolContext<Context>,
    private val request: ApiRequest,
    private val activity: WebActivity
) {
    /**
     * Always returns Unit; the UI steps after withContext run back on the caller's dispatcher, not
     * on Pool.NET.
     */
    suspend fun invokeSuspend(): Any? {
        val result = withContext(Pool.NET) {
            executeRequest()
        }
        // A null result means the pool context died; nothing is shown then.
        if (result != null) {
            try {
                // Any exception here or below, including from the cast, is caught by the catch
                // block and only printed, so the progress indicator may stay visible.
                val context = poolContext.get() as Context
                activity.hideProgress()
                if (result.ok && result is AddArticleResponse) {
                    val aid = result.article.articleId
                    // The id is a string, so "123" opens article 123L; a non-numeric id makes
                    // toLong throw, which lands in the catch block.
                    if (!aid.isNullOrEmpty()) {
                        ArticleActivity.start(activity, aid.toLong())
                        ImageUtils.onActivityFinish(activity)
                        activity.finish()
                    } else {
                        activity.showError()
                    }
                } else {
                    activity.showError()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return Unit
    }

    public fun executeRequest(): ApiResult? {
        // Checking before and after the blocking call means a response that arrives after the
        // context died is dropped as null.
        if (!poolContext.alive) return null
        val result = performRequest(request)
        if (!poolContext.alive) return null
        return result
    }

    private fun performRequest(request: ApiRequest): ApiResult {
        // Every GET branch returns, so the POST code below runs only for other methods.
        if (request.method == Method.GET) {
            try {
                val req = Request.Builder().url(request.buildUrl()).build()
                val res = request.requestClient.newCall(req).execute()
                logDebug(
                    request,
                    "get request finish, $req -> $res"
                )
                if (res.isSuccessful) {
                    // The two non-null assertions throw on a missing body or null parse result;
                    // the Throwable catch turns that into the request-error result.
                    return ApiResult.jsonParser.adapter(AddArticleResponse::class.java)
                        .fromJson(res.body?.string()!!)!!

                } else {
                    // The body is never read on this path, so the response is closed here to
                    // release the connection.
                    res.close()
                    return ApiResult().apply {
                        ok = false
                        error = ErrorInfo("network_error", "无法访问服务")
                    }
                }
            } catch (e: Throwable) {
                logError(
                    request,
                    "get request error",
                    e
                )
                return ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "请求异常")
                }
            }
        }
        try {
            // With a file body, params become text parts next to a part named "file"; without one,
            // a null params map yields an empty form.
            val body = if (request.body != null) {
                MultipartBody.Builder().apply {
                    setType(MultipartBody.FORM);
                    addFormDataPart("file", "file", request.body);
                    request.params?.let {
                        for (e in request.params.entries) {
                            addFormDataPart(e.key, e.value);
                        }
                    }
                }.build()
            } else {
                val builder = FormBody.Builder()
                request.params?.let {
                    for (e in it.entries) {
                        builder.add(e.key, e.value)
                    }
                }
                builder.build()
            }
            val req = Request.Builder()
                .post(body)
                .url(request.buildUrl()).build()
            val res = request.requestClient.newCall(req).execute()
            logDebug(
                request,
                "post request finish, $req -> $res"
            )
            if (res.isSuccessful) {
                // Like GET, every successful body is parsed as AddArticleResponse, whatever the
                // request was.
                return ApiResult.jsonParser.adapter(AddArticleResponse::class.java)
                    .fromJson(res.body?.string()!!)!!
            } else {
                res.close()
                return ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "无法访问服务")
                }
            }
        } catch (e: Throwable) {
            logError(
                request,
                "post request error",
                e
            )

            return ApiResult().apply {
                ok = false
                error = ErrorInfo("network_error", "请求异常")
            }
        }
    }
}
