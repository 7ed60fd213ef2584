package com.brarofen.card.event

import android.content.Context
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.Method
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import java.util.concurrent.ConcurrentHashMap

/**
 * The articles the user has read: known at once in memory, sent to `/v2/user.readHistory.set`.
 */
class ReadHistoryStore private constructor() {
    private val states = ConcurrentHashMap<Long, Boolean>()

    fun get(docId: Long): Boolean = states[docId] ?: false

    fun set(docId: Long, read: Boolean, caller: Caller, source: ListSource?) {
        states[docId] = read
        val params = mutableMapOf("doc_id" to docId.toString(), "read" to read.toString())
        source?.listId?.let { params["list_id"] = it }
        val request = ApiRequest.Builder("/v2/user.readHistory.set").apply {
            method = Method.POST
            this.params = params
        }.build()
        Pool.asyncApi<ApiResult, Context>(PoolContext(caller.context), request) { result, _ ->
            caller.callback?.invoke(result)
        }
    }

    companion object {
        val instance: ReadHistoryStore by lazy { ReadHistoryStore() }
    }
}
