package com.brarofen.card.base

/**
 * One row of a single-line list: its text, an optional token at its end and an optional picture
 * (mediaResId, 0 for none); whether it can be selected and whether a divider follows it.
 */
data class SingleLineItem(
    val title: String,
    val token: String? = null,
    val mediaResId: Int = 0,
    val selectable: Boolean = true,
    val showDivider: Boolean = true,
    val cancelable: Boolean = false,
    val key: Boolean = false,
    val undone: Boolean = false
)
