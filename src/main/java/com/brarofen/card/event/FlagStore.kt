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
 * A yes/no state of the user's articles: known at once in memory, sent to [path] as `doc_id`, [key]
 * and, when the article came from a list, `list_id`.
 */
abstract class FlagStore(private val path: String, private val key: String) {
    private val states = ConcurrentHashMap<Long, Boolean>()

    fun get(docId: Long): Boolean = states[docId] ?: false

    fun set(docId: Long, value: Boolean, caller: Caller, source: ListSource?) {
        states[docId] = value
        val params = mutableMapOf("doc_id" to docId.toString(), key to value.toString())
        source?.listId?.let { params["list_id"] = it }
        val request = ApiRequest.Builder(path).apply {
            method = Method.POST
            this.params = params
        }.build()
        Pool.asyncApi<ApiResult, Context>(PoolContext(caller.context), request) { result, _ ->
            caller.callback?.invoke(result)
        }
    }
}
