package com.brarofen.raml.model

import android.content.Context
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.ErrorInfo
import com.brarofen.api.EventsResponse
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.model.Topic

/**
 * A card embedded in an article (type 13): the thing it shows (a topic) by type and id. The
 * article carries the card's content when it is loaded; one that came without it loads its topic
 * as the topic screen does (`/v2/community.topic.events`).
 */
data class HCard(
    val id: Long = 0,
    val type: String = "",
    var topic: Topic? = null
) {
    val loaded: Boolean
        get() = topic != null

    fun load(caller: Caller) {
        val request = ApiRequest.builder("/v2/community.topic.events").param("id", id.toString()).build()
        Pool.asyncApi<EventsResponse, Context>(PoolContext(caller.context), request) { result, _ ->
            topic = (result as? EventsResponse)?.events?.firstNotNullOfOrNull { it.topic }
            caller.callback?.invoke(if (!result.ok || loaded) result else ApiResult.error(ErrorInfo("request_error", "无法加载卡片")))
        }
    }
}
