/*
 * Sends each ApiRequest over OkHttp through the Firebase performance wrapper, one after another.
 * Each request becomes a GET or a POST, and a POST carries either a multipart or a URL-encoded
 * form. Every outcome, whether success, bad status or exception, becomes one ApiResult. The list
 * therefore keeps the same order and length as the requests. The context is checked both before
 * and after the batch, and null is returned when it is not alive.
 */
package com.brarofen.api

import kotlinx.coroutines.CoroutineScope
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import com.google.firebase.perf.network.FirebasePerfOkHttpClient

class AsyncApisNetAlsoResultCoroutine(
    private val parent: AsyncApisNetAlsoCoroutine,
    private val context: PoolContext<*>,
    private val requests: Array<ApiRequest>
) {
    /**
     * Example: if the context is alive throughout, three requests give three results, and an empty
     * array gives an empty list.
     */
    suspend operator fun invoke(self:CoroutineScope): List<ApiResult>? {
        if (context.alive) {
            val results = arrayListOf<ApiResult>()
            // The requests run one after another with blocking execute calls, so the total time is
            // the sum of the individual request times.
            for (request in requests) {
                var result: ApiResult
                // Any method other than GET goes through the POST branch below.
                if(request.method == Method.GET){
                    try {
                        val req =
                            Request.Builder().url(buildUrl(request)).build()
                        val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(req))
                        logDebug(
                            request,
                            "get request finish, $req -> $response"
                        )
                        // For a non-success status the response is closed and an error result is
                        // added, so the following results stay aligned with their requests.
                        if (!response.isSuccessful) {
                            response.close()
                            result = ApiResult()
                            result.ok = false
                            result.error = ErrorInfo("network_error", "无法访问服务")
                            results.add(result)
                            continue
                        }
                        if(!response.isSuccessful){
                            result = ApiResult()
                            result.ok = false
                            result.error = ErrorInfo("request_error", "网络错误")
                            results.add(result)
                            continue
                        }

                        // string() reads the whole body and closes it, and the shared jsonParser
                        // maps that text onto ApiResult.
                        result = ApiResult.jsonParser.fromJson(response.body!!.string(), ApiResult::class.java)
                        results.add(result)
                    }catch (e:Throwable){
                        logError(request,"get request error",e)
                        result = ApiResult()
                        result.ok = false
                        result.error = ErrorInfo("network_error", "请求异常")
                        results.add(result)
                        continue
                    }
                }else{
                    try {
                        // With a file body, a multipart form carries the file under part name and
                        // filename "file", followed by each param as a text part. Without a file,
                        // the params form a URL-encoded body, which is empty when params is null.
                        val body = if (request.body != null) {
                            val file = request.body
                            val bodyBuilder =
                                MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(
                                    "file", "file", file!!
                                )
                            request.params?.forEach { (k, v) ->
                                bodyBuilder.addFormDataPart(k, v)
                            }
                            bodyBuilder.build()
                        } else {
                            val formBuilder = FormBody.Builder()
                            request.params?.forEach { (k, v) -> formBuilder.add(k, v) }
                            formBuilder.build()
                        }
                        val req = Request.Builder().post(body).url(buildUrl(request)).build()
                        val response =
                            FirebasePerfOkHttpClient.execute(request.requestClient.newCall(req))
                        logDebug(
                            request,
                            "post request finish, $req -> $response"
                        )
                        // The status is handled as in the GET branch, so each request still yields
                        // exactly one result.
                        if (!response.isSuccessful) {
                            response.close()
                            result = ApiResult()
                            result.ok = false
                            result.error = ErrorInfo("network_error", "无法访问服务")
                            results.add(result)
                            continue
                        }
                        if(!response.isSuccessful){
                            result = ApiResult()
                            result.ok = false
                            result.error = ErrorInfo("request_error", "网络错误")
                            results.add(result)
                            continue
                        }

                        result = ApiResult.jsonParser.fromJson(response.body!!.string(), ApiResult::class.java)
                        results.add(result)
                    }catch (e:Throwable){
                        // This catch covers body construction as well as the call and the parsing.
                        logError(request,"post request error",e)
                        result = ApiResult()
                        result.ok = false
                        result.error = ErrorInfo("network_error", "请求异常")
                        results.add(result)
                        continue
                    }
                }

            }
            // If the context died while the requests ran, the collected results are dropped and
            // null is returned, so the parent skips its callback.
            return if(context.alive){results}else{null}
        }
        return null
    }
}
