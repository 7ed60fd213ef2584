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
    fun follow(uid: Long, follow: Boolean, caller: Caller, extra: Any?) {
        val request = ApiRequest.Builder("/v2/user.follow").apply {
            method = Method.POST
            params = mapOf("uid" to uid.toString(), "follow" to follow.toString())
        }.build()
        Pool.asyncApi<ApiResult, Context>(PoolContext(caller.context), request) { result, _ ->
            caller.callback?.invoke(result)
        }
    }

    /** Subscribes the user to the list listId: `/v2/user.list.subscribe`. */
    fun subscribe(listId: String, caller: Caller) {
        val request = ApiRequest.Builder("/v2/user.list.subscribe").apply {
            method = Method.POST
            params = mapOf("list_id" to listId)
        }.build()
        Pool.asyncApi<ApiResult, Context>(PoolContext(caller.context), request) { result, _ ->
            caller.callback?.invoke(result)
        }
    }

    companion object {
        val instance: ApiClient by lazy { ApiClient() }
    }
}
