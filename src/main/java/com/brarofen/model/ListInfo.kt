package com.brarofen.model

/**
 * A list (a page of articles) the user can open and subscribe to.
 */
data class ListInfo(
    val id: Long = 0,
    val listId: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val url: String? = null,
    val contentType: String? = null,
    val hasUnread: Boolean = false,
    val logotypeInfo: LogotypeInfo? = null
)
