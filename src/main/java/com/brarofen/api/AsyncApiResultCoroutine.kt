/*
 * Executes an ApiRequest's HTTP call synchronously and turns the outcome into an ApiResult.
 * invokeSuspend chooses GET or POST from the request's method. Both paths send through
 * FirebasePerfOkHttpClient on the request's client and parse a successful body as JSON with
 * ApiResult.jsonParser. Failures come back as an ApiResult with ok false and an ErrorInfo instead
 * of being thrown.
 */
package com.brarofen.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.jetbrains.anko.debug
import org.jetbrains.anko.error

internal class AsyncApiResultCoroutine(private val parent:AsyncApiCoroutine) {
    /**
     * Returns null when the context is not alive, checked both before and after the call. Any
     * method other than GET is sent as POST.
     */
    fun invokeSuspend(): ApiResult? {
        var response: ApiResult
        if (parent.context.alive) {
            if ( parent.request.method === Method.GET) {
                response = getRequest( parent.request)
            } else {
                response =postRequest( parent.request)
            }
            return if ( parent.context.alive) response else null
        }
        return null
    }



    /**
     * Blocks the calling thread until the response arrives; AsyncApiCoroutine calls this inside
     * withContext(Pool.NET).
     */
    private fun getRequest(request :ApiRequest): ApiResult {
        try {
            val builder = Request.Builder()
            builder.url(buildUrl(request))

            var httpRequest = builder.build()

            val response = FirebasePerfOkHttpClient.execute(parent.request.requestClient.newCall(httpRequest))

            parent.request.debug("get request finish, " + httpRequest + " -> " + response)

            // A non-2xx status closes the response and yields network_error without reading the
            // body.
            if (!response.isSuccessful){
                response.close()
                return ApiResult().apply { ok = false; error = ErrorInfo("network_error","无法访问服务") }
            }else{
                if (!response.isSuccessful){
                     return ApiResult().apply { ok = false; error = ErrorInfo("request_error","网络错误") }
                }else {
                    // A missing body makes !! throw, and the catch below turns that into a
                    // network_error result.
                    return ApiResult.jsonParser.fromJson(response.body!!.string(),ApiResult::class)
                }
            }
        }catch (th:Throwable){
            parent.request.error("get request error", th)
            return ApiResult().apply { ok = false; error = ErrorInfo("network_error","请求异常") }

        }

    }

    private fun postRequest(request :ApiRequest): ApiResult {
         try {
            lateinit var postBody:RequestBody
            val body = parent.request.body
            val params = parent.request.params
            // With a file body, the request becomes multipart/form-data: the body goes in a part
            // named file and each param becomes a text part. Otherwise the params are sent as a
            // url-encoded form, which is empty when params is null.
            if (body != null) {
                val newBuilder = MultipartBody.Builder()
                newBuilder.setType(MultipartBody.FORM)
                newBuilder.addFormDataPart("file", "file", body)
                params?.apply {
                    params.forEach {
                        newBuilder.addFormDataPart(it.key,it.value)
                    }
                }

                postBody = newBuilder.build()
            } else {
                // form fields are url-encoded by the builder
                val formBuilder = FormBody.Builder()
                params?.forEach {
                     formBuilder.add(it.key, it.value)
                }
                postBody = formBuilder.build()
            }
             val builder = Request.Builder()
             builder.post(postBody)
             builder.url(buildUrl(request))

            var httpRequest = builder.build()
            val response = FirebasePerfOkHttpClient.execute(parent.request.requestClient.newCall(httpRequest))
             parent.request.debug("post request finish, $httpRequest -> $response")
            if (!response.isSuccessful){
                response.close()
                return ApiResult().apply { ok = false; error = ErrorInfo("network_error","无法访问服务") }
            }else{
                if (!response.isSuccessful){
                    return ApiResult().apply { ok = false; error = ErrorInfo("request_error","网络错误") }
                }else {
                    return ApiResult.jsonParser.fromJson(response.body!!.string(),ApiResult::class)
                }
            }
        }catch (th:Throwable){
            // Any error thrown while building, sending or parsing is logged and returned as
            // network_error instead of propagating.
            parent.request.error("post request error", th)
            return ApiResult().apply { ok = false; error = ErrorInfo("network_error","请求异常") }

        }

    }

}
