package com.brarofen.common.item

/** A row of a list of articles: its title, shown with a big picture or not, with a divider under it or not. */
data class HistoryItem(val title: String, val isBigImage: Boolean = false, val showDivider: Boolean = true)
