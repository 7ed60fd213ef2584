package com.brarofen.net

import android.content.Context
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.Method
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext

/**
 * The reader's user calls.
 */
class ApiClient private constructor() {
    /** Follows (or, with follow false, unfollows) the user uid: `/v2/user.follow`. */
    fun follow(uid: Long, follow: Boolean, caller: Caller, extra: Any?) =
        post("/v2/user.follow", mapOf("uid" to uid.toString(), "follow" to follow.toString()), caller)

    /** Subscribes the user to the list listId: `/v2/user.list.subscribe`. */
    fun subscribe(listId: String, caller: Caller) = post("/v2/user.list.subscribe", mapOf("list_id" to listId), caller)

    /** Posts params to path; the caller's callback gets the result. */
    private fun post(path: String, params: Map<String, String>, caller: Caller) {
        val request = ApiRequest.Builder(path).apply {
            method = Method.POST
            this.params = params
        }.build()
        Pool.asyncApi<ApiResult, Context>(PoolContext(caller.context), request) { result, _ ->
            caller.callback?.invoke(result)
        }
    }

    companion object {
        val instance: ApiClient by lazy { ApiClient() }
    }
}
