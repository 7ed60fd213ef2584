/*
 * Describes one HTTP call to the service as an ApiRequest, usually assembled through its Builder,
 * and runs it with OkHttp inside Pool.netAlso. The PoolContext extension asyncApi builds the URL,
 * sends a GET or a form or multipart POST, and turns failures into an ApiResult carrying
 * network_error, so callers receive a result object instead of an exception. The Fragment and
 * Context extensions wrap their receiver in a PoolContext and delegate to Pool. The lambda-taking
 * variants first apply the block to a fresh Builder.
 */
package com.brarofen.api

import android.content.Context
import androidx.fragment.app.Fragment
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.jetbrains.anko.AnkoLogger

/**
 * Holds everything needed to send one call; requestClient, host and anonymous have defaults that
 * the Builder never overrides.
 */
data class ApiRequest(
    val path: String = "",
    val method: Method = Method.GET,
    val requestClient: OkHttpClient = OnlineApiConfig.client,
    val params: Map<String, String>? = null,
    val body: RequestBody? = null,
    val url: String? = null,
    val host: Host = Host.API,
    val anonymous: Boolean = false) : AnkoLogger {

    fun isAnonymous(): Boolean = anonymous

    class Builder(var path: String = "") {
        var params: Map<String, String>? = null
            /**
             * The setter is renamed on the JVM because its generated setParams(Map) would clash
             * with the setParams method below, which takes the same parameter type.
             */
            @JvmName("putParams") set
        var method: Method = Method.GET
        var body: RequestBody? = null
        /**
         * Private, so it can only be set through setUrl, which returns the builder for chaining.
         */
        private var url: String? = null

        fun setParams(params: Map<String, String>?): Builder = apply { this.params = params }

        fun setUrl(url: String): Builder = apply { this.url = url }

        /** Adds one query (GET) or form (POST) parameter. */
        fun param(key: String, value: String): Builder = apply { params = (params ?: emptyMap()) + (key to value) }

        /**
         * requestClient, host and anonymous keep their defaults (OnlineApiConfig.client, Host.API,
         * false), so a request made by the builder is never anonymous.
         */
        fun build(): ApiRequest = ApiRequest(path, method, params = params, body = body, url = url)
    }

    companion object {
        // Built once by allParams and sent with every request.
        var commonParams: Map<String, String>? = null

        /**
         * Same as get; the method stays GET until the caller changes method on the returned
         * builder.
         */
        fun builder(path: String): Builder = Builder(path)

        /** A GET of path. */
        fun get(path: String): Builder = Builder(path)
    }
}

/**
 * The reified T lets fromResponse parse the body into the caller's result type, while the callback
 * is typed with the base ApiResult.
 */
inline fun <reified T : ApiResult, C : Any> PoolContext<C>.asyncApi(request: ApiRequest, crossinline callback: (ApiResult, C?) -> Unit) {
    log(request, "asyncApiNet")

    // The lambda yields an ApiResult in every branch, and Pool.netAlso passes that value to
    // callback.
    Pool.netAlso(get(), {
        if (request.method == Method.GET) {
            try {
                val urlStr = request.buildUrl()
                val httpRequest = Request.Builder()
                httpRequest.url(urlStr)
                val req = httpRequest.build()
                // execute blocks until the response arrives, which is why it runs inside the
                // netAlso block.
                val res = request.requestClient.newCall(req).execute()
                log(request, "get request finish, $req -> $res")
                if (!res.isSuccessful) {
                    // The body is never read on this path, so the response is closed here to
                    // release its connection.
                    res.close()
                    ApiResult().apply {
                        ok = false
                        error = ErrorInfo("network_error", "无法访问服务")
                    }
                } else {
                    // Rejects unsuccessful responses with "request_error" and parses the JSON body otherwise
                    ApiResult.fromResponse<T>(res)
                }
            } catch (e: Throwable) {
                // Catching Throwable turns anything thrown while building the URL, calling or
                // parsing into the same network_error result.
                log(request, "get request error", e)
                ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "请求异常")
                }
            }
        } else {
            // Every method other than GET lands here and is sent as a POST.
            try {
                val body =
                    if (request.body != null) {
                        val requestBody = MultipartBody.Builder()
                        requestBody.setType(MultipartBody.FORM)
                        // With a body, the request becomes multipart: the body goes in a part
                        // named "file" with file name "file", and each param follows as a plain
                        // form field.
                        requestBody.addFormDataPart("file", "file", request.body)
                        request.params?.forEach { (k, v) -> requestBody.addFormDataPart(k, v) }
                        requestBody.build()
                    } else {
                        // Without a body, params are sent URL-encoded; null params give an empty
                        // form.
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
                    res.close()
                    ApiResult().apply {
                        ok = false
                        error = ErrorInfo("network_error", "无法访问服务")
                    }
                } else {
                    ApiResult.fromResponse<T>(res)
                }
            } catch (e: Throwable) {
                log(request, "post request error", e)
                ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "请求异常")
                }
            }
        }
    }, callback)
}

/**
 *  类描述：封装api请求
 */
inline fun <reified T : ApiResult> Fragment.asyncApi(request: ApiRequest, crossinline callback: (result: ApiResult, container: Fragment?) -> Unit) {
    // Wraps the fragment in a PoolContext and hands the request to Pool.
    Pool.asyncApi<T, Fragment>(PoolContext(this), request, callback)
}

inline fun <reified T : ApiResult> Context.asyncApi(request: ApiRequest, crossinline callback: (ApiResult, Context?) -> Unit) {
    Pool.asyncApi<T, Context>(PoolContext(this), request, callback)
}

inline fun <reified T : ApiResult> Fragment.asyncApi(crossinline block: ApiRequest.Builder.() -> Unit, crossinline callback: (result: ApiResult, container: Fragment?) -> Unit) {
    // The builder starts with an empty path, so block is where path or url has to be set.
    ApiRequest.Builder().apply(block).build().let {
        Pool.asyncApi<T, Fragment>(PoolContext(this), it, callback)
    }
}

inline fun <reified T : ApiResult> Context.asyncApi(crossinline block: ApiRequest.Builder.() -> Unit, crossinline callback: (ApiResult, Context?) -> Unit) {
    ApiRequest.Builder().apply(block).build().let {
        Pool.asyncApi<T, Context>(PoolContext(this), it, callback)
    }
}

/**
 * Sends several requests and delivers their results to callback as one list.
 */
inline fun <reified T : ApiResult> Fragment.asyncApis(vararg requests: ApiRequest, crossinline callback: (List<ApiResult>, Fragment?) -> Unit) {
    Pool.asyncApis<T, Fragment>(PoolContext(this), requests, callback)
}

/**
 * Unlike asyncApi, callback receives the result typed as T, or null.
 */
inline fun <reified T : ApiResult> Context.asyncApiOrNull(crossinline block: ApiRequest.Builder.() -> Unit, crossinline callback: (T?, Context?) -> Unit) {
    ApiRequest.Builder().apply(block).build().let {
        Pool.asyncApiOrNull<T, Context>(PoolContext(this), it, callback)
    }
}

inline fun <reified T : ApiResult> Context.asyncApiOrNull(request: ApiRequest, crossinline callback: (T?, Context?) -> Unit) {
    Pool.asyncApiOrNull<T, Context>(PoolContext(this), request, callback)
}

/**
 * Runs an arbitrary block through Pool.netAlso with this fragment as the container, passing the
 * block's value to callback.
 */
inline fun <T> Fragment.netAlso(crossinline block: () -> T, crossinline callback: (result: T, container: Fragment?) -> Unit) {
    Pool.netAlso(this, block, callback)
}
inline fun <T> Context.netAlso(crossinline block: () -> T, crossinline callback: (result: T, container: Context?) -> Unit) {
    Pool.netAlso(this, block, callback)
}
