package com.brarofen.common.item

/**
 * A row of a list of articles: its title, shown with a big picture or not, with a divider under it or not;
 * or a row of membership time: where it came from, and for how long (token, at the row's end).
 */
data class HistoryItem(val title: String, val isBigImage: Boolean = false, val showDivider: Boolean = true, val token: String? = null) {
    constructor(source: String?, duration: String?) : this(source ?: "", token = duration)
}
