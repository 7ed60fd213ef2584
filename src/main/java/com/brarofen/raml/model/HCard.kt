package com.brarofen.raml.model

import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.ErrorInfo
import com.brarofen.model.Topic

/**
 * A card embedded in an article (type 13): the thing it shows (a topic) by type and id. The
 * article carries the card's content when it is loaded; the tree names no endpoint that answers
 * a card, so one that came without its content cannot be loaded.
 */
data class HCard(
    val id: Long = 0,
    val type: String = "",
    val topic: Topic? = null
) {
    val loaded: Boolean
        get() = topic != null

    fun load(caller: Caller) {
        caller.callback?.invoke(ApiResult.error(ErrorInfo("request_error", "无法加载卡片")))
    }
}
