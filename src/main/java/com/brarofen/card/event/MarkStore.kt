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
 * The articles the user marked: known at once in memory, sent to `/v2/user.mark.set`.
 */
class MarkStore private constructor() {
    private val states = ConcurrentHashMap<Long, Boolean>()

    fun get(docId: Long): Boolean = states[docId] ?: false

    fun isMarked(docId: Long?): Boolean = docId != null && get(docId)

    fun set(docId: Long, mark: Boolean, caller: Caller, source: ListSource?) {
        states[docId] = mark
        val params = mutableMapOf("doc_id" to docId.toString(), "mark" to mark.toString())
        source?.listId?.let { params["list_id"] = it }
        val request = ApiRequest.Builder("/v2/user.mark.set").apply {
            method = Method.POST
            this.params = params
        }.build()
        Pool.asyncApi<ApiResult, Context>(PoolContext(caller.context), request) { result, _ ->
            caller.callback?.invoke(result)
        }
    }

    companion object {
        val instance: MarkStore by lazy { MarkStore() }
    }
}
